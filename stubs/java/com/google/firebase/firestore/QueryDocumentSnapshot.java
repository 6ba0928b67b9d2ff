// Stand-in for Firebase's Cloud Firestore document snapshot, which is not served here: one
// document read from a collection file, with its id and fields.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/** One document of a query result. */
public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /** Returns the document id (its key in the collection file). */
    public String getId() {
        return id;
    }

    /** Returns a new map of the document's fields. */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }

    /** Returns the field's value as stored, or null; used by Query for filters and ordering. */
    Object field(String name) {
        return data.get(name);
    }

    boolean hasField(String name) {
        return data.containsKey(name);
    }

    @Override
    public String toString() {
        return "QueryDocumentSnapshot{id=" + id + ", data=" + data + "}";
    }
}
