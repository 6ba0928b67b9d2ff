// Stand-in for the mobile ads SDK's initialization status, which is not served here: carries
// nothing, since no ad network is started.
package com.google.android.gms.ads.initialization;

/** The outcome of starting the ads SDK. */
public interface InitializationStatus {
}
