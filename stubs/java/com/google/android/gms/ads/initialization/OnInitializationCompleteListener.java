// Stand-in for the mobile ads SDK's initialization listener, which is not served here.
package com.google.android.gms.ads.initialization;

/** Called once the ads SDK has started. */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
