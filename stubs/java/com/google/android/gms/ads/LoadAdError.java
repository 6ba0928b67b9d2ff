// Stand-in for the mobile ads SDK's load error, which is not served here: an AdError raised while
// loading an ad.
package com.google.android.gms.ads;

/** Why an ad could not be loaded. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
