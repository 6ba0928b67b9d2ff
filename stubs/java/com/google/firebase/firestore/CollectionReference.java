// Stand-in for Firebase's Cloud Firestore collection reference, which is not served here: a query
// over all documents of one collection file (see Query).
package com.google.firebase.firestore;

/** A whole collection; the starting point of every query. */
public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }
}
