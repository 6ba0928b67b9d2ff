// Stand-in for Firebase's Cloud Firestore client settings, which are not served here: the
// file-backed store has nothing to configure, so the settings hold no values.
package com.google.firebase.firestore;

/** Settings of the file-backed document store; built with {@link Builder}. */
public final class FirebaseFirestoreSettings {

    private FirebaseFirestoreSettings() {
    }

    /** Builds {@link FirebaseFirestoreSettings}. */
    public static final class Builder {

        public Builder() {
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
