// Stand-in for Firebase's Cloud Firestore query, which is not served here: runs the query over a
// JSON file, <collection>.json in the folder named by the system property "firestore.dir". The
// file is a JSON object mapping document id -> object of fields, and is read anew on every get().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable query: each method returns a new Query. Whatever the call order, get() applies
 * the filters, then the ordering, then the limit. Without orderBy the documents come in id order.
 *
 * <p>Field values come back as Firestore gives them: whole numbers as Long, other numbers as
 * Double, strings, booleans, arrays as ArrayList, objects as Map, JSON null as null.
 */
public class Query {

    /** System property naming the folder that holds the collection files. */
    static final String DIR_PROPERTY = "firestore.dir";

    private final String path;
    private final List<NotEqualFilter> filters;
    private final String orderField;
    private final long limit;

    Query(String path) {
        this(path, Collections.<NotEqualFilter>emptyList(), null, -1);
    }

    private Query(String path, List<NotEqualFilter> filters, String orderField, long limit) {
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.limit = limit;
    }

    /** Keeps the documents that have the field and whose value is not equal to {@code value}. */
    public Query whereNotEqualTo(String field, Object value) {
        List<NotEqualFilter> more = new ArrayList<>(filters);
        more.add(new NotEqualFilter(field, value));
        return new Query(path, Collections.unmodifiableList(more), orderField, limit);
    }

    /** Keeps only the first {@code count} documents. */
    public Query limit(long count) {
        return new Query(path, filters, orderField, count);
    }

    /** Sorts ascending by the field; documents that lack the field are left out. */
    public Query orderBy(String field) {
        return new Query(path, filters, field, limit);
    }

    /**
     * Reads the collection file and runs the query. Returns a completed task: successful with the
     * snapshot, or failed with the error when the file cannot be read or parsed.
     */
    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(new QuerySnapshot(run()));
        } catch (IOException | JSONException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<QueryDocumentSnapshot> run() throws IOException, JSONException {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (QueryDocumentSnapshot doc : readCollection()) {
            if (matchesFilters(doc)) {
                docs.add(doc);
            }
        }
        if (orderField == null) {
            docs.sort(Comparator.comparing(QueryDocumentSnapshot::getId));
        } else {
            List<QueryDocumentSnapshot> withField = new ArrayList<>();
            for (QueryDocumentSnapshot doc : docs) {
                if (doc.hasField(orderField)) {
                    withField.add(doc);
                }
            }
            withField.sort((a, b) -> {
                int byField = compareValues(a.field(orderField), b.field(orderField));
                return byField != 0 ? byField : a.getId().compareTo(b.getId());
            });
            docs = withField;
        }
        if (limit >= 0 && docs.size() > limit) {
            docs = new ArrayList<>(docs.subList(0, (int) limit));
        }
        return docs;
    }

    private boolean matchesFilters(QueryDocumentSnapshot doc) {
        for (NotEqualFilter filter : filters) {
            if (!doc.hasField(filter.field) || valuesEqual(doc.field(filter.field), filter.value)) {
                return false;
            }
        }
        return true;
    }

    private List<QueryDocumentSnapshot> readCollection() throws IOException, JSONException {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            return docs;
        }
        File file = new File(dir, path + ".json");
        if (!file.isFile()) {
            return docs;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject collection = new JSONObject(text);
        Iterator<String> ids = collection.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            Object fields = collection.get(id);
            if (!(fields instanceof JSONObject)) {
                throw new JSONException("Document " + id + " in " + file + " is not a JSON object");
            }
            docs.add(new QueryDocumentSnapshot(id, toMap((JSONObject) fields)));
        }
        return docs;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long
                || json instanceof Short || json instanceof Byte) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    /** Equality as the store sees it: numbers by value. */
    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Ascending order: numbers compare by value, strings lexicographically. */
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int compareNumbers(Number a, Number b) {
        boolean whole = (a instanceof Long || a instanceof Integer)
                && (b instanceof Long || b instanceof Integer);
        if (whole) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static final class NotEqualFilter {
        final String field;
        final Object value;

        NotEqualFilter(String field, Object value) {
            this.field = field;
            this.value = value;
        }
    }
}
