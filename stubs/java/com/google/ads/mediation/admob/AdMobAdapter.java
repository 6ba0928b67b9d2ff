// Stand-in for the mobile ads SDK's network adapter class, which is not served here: used only as
// the key of an extras bundle in an ad request.
package com.google.ads.mediation.admob;

/** A key for network extras; has no behaviour. */
public class AdMobAdapter {
}
