/*
 * Forwards process lifecycle events to GlobalApplication and reacts only to ON_RESUME, which
 * triggers its movedToForeGround handler.
 */
package com.bellelor.radiokenya;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GlobalApplication_LifecycleAdapter implements GeneratedAdapter {
  final GlobalApplication mReceiver;

  GlobalApplication_LifecycleAdapter(GlobalApplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The receiver has no handler for any-event notifications, so those calls do nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      // With a logger, the call runs only if the logger approves it; without a logger it always
      // runs.
      if (!hasLogger || logger.approveCall("movedToForeGround", 2)) {
        mReceiver.movedToForeGround(owner);
      }
    }
  }
}
