// Stand-in for the mobile ads SDK's entry point, which is not served here: initialize does no
// work and tells the listener at once that it is done.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Starts the (absent) ads SDK. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Calls the listener, if any, right away. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
