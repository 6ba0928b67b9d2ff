// Stand-in for the mobile ads SDK's banner size, which is not served here: a width and a height
// in dp, the height worked out from the width by a simple rule of this stand-in.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public final class AdSize {

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** A banner that spans the given width, fixed to the screen's edge: 50 to 90 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context,
            int width) {
        return new AdSize(width, clamp(width / 7, 50, 90));
    }

    /** A banner that spans the given width within scrolling content: 50 to 250 dp high. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context,
            int width) {
        return new AdSize(width, clamp(width / 4, 50, 250));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp;
    }
}
