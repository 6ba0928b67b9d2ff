// Stand-in for the mobile ads SDK's full-screen ad callback, which is not served here: the events
// of a full-screen ad, each with an empty default.
package com.google.android.gms.ads;

/** Hears what happens to a full-screen ad; override the events of interest. */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
