// Stand-in for Firebase's Cloud Firestore client, which is not served here: a small working
// replacement of the server that reads each collection from a JSON file, <collection>.json, in the
// folder named by the system property "firestore.dir" (unset or missing file: empty collection).
package com.google.firebase.firestore;

/**
 * Entry point of the file-backed document store. See {@link Query} for the file format and the
 * query rules.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    /** Returns the one shared instance. */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** Keeps the settings; this stand-in has nothing that they change. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("settings must not be null");
        }
        this.settings = settings;
    }

    /** Returns a reference to the collection stored in the file {@code <path>.json}. */
    public CollectionReference collection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("collection path must not be empty");
        }
        return new CollectionReference(path);
    }
}
