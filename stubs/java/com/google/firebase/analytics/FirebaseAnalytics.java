// Stand-in for Firebase Analytics, which is not served here: each logged event is written to the
// Android log (tag "FirebaseAnalytics", level INFO) as "<name> key=value, key=value", so tests can
// read it through Robolectric's ShadowLog.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Logs events instead of sending them. */
public final class FirebaseAnalytics {

    static final String LOG_TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** Returns the one shared instance; the context is not needed by this stand-in. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Writes the event name and its parameters, sorted by key, to the log. */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        if (params != null && !params.isEmpty()) {
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            line.append(' ');
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    line.append(", ");
                }
                line.append(keys.get(i)).append('=').append(valueOf(params, keys.get(i)));
            }
        }
        Log.i(LOG_TAG, line.toString());
    }

    @SuppressWarnings("deprecation")
    private static Object valueOf(Bundle params, String key) {
        return params.get(key);
    }
}
