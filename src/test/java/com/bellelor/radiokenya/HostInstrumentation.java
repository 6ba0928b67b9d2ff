package com.bellelor.radiokenya;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.bellelor.radiokenya.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of bindService: as Android does, binding MusicService creates the service (once)
 * and hands its binder to the connection. Robolectric alone hands a null binder.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {
    private MusicService service;

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getClassName().equals(MusicService.class.getName())) {
            return super.getServiceConnectionDataWrapper(intent);
        }
        if (service == null) {
            service = Robolectric.setupService(MusicService.class);
        }
        return new ServiceConnectionDataWrapper(component, service.onBind(intent));
    }
}
