// Stand-in for Firebase Remote Config's real-time update listener, which is not served here:
// called by the file-polling FirebaseRemoteConfig stand-in on the main thread.
package com.google.firebase.remoteconfig;

/** Hears about changed values on the config server. */
public interface ConfigUpdateListener {

    /** The server holds new values; they have been fetched but not activated. */
    void onUpdate(ConfigUpdate configUpdate);

    /** Reading the server failed. */
    void onError(FirebaseRemoteConfigException error);
}
