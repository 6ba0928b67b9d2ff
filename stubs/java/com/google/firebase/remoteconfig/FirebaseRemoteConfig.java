// Stand-in for Firebase Remote Config, which is not served here: defaults come from an XML
// resource, and the "server" is a JSON file (object of key -> value) named by the system property
// "remoteconfig.file" (unset or missing: the server holds no values). While an update listener is
// registered the file is polled on the main Looper every 60 seconds.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds three sets of values: the defaults, the last fetched server values and the active ones.
 * Reads use the active value, else the default. All returned tasks are already complete.
 */
public class FirebaseRemoteConfig {

    /** System property naming the JSON file that plays the config server. */
    static final String SERVER_FILE_PROPERTY = "remoteconfig.file";

    /** How often the server file is polled while a listener is registered. */
    static final long POLL_INTERVAL_MILLIS = 60_000L;

    private static final Set<String> TRUE_WORDS = set("true", "1", "yes", "on");
    private static final Set<String> FALSE_WORDS = set("false", "0", "no", "off");

    private static FirebaseRemoteConfig instance;
    private static FirebaseApp instanceApp;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConfigUpdateListener> listeners = new ArrayList<>();
    private final Runnable poll = this::pollServer;

    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Returns the instance for the default FirebaseApp, made anew when that app changes. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instanceApp != app) {
            if (instance != null) {
                instance.stopPolling();
            }
            instance = new FirebaseRemoteConfig(app.getApplicationContext());
            instanceApp = app;
        }
        return instance;
    }

    /** Reads defaults from an XML resource of {@code <defaultsMap><entry><key/><value/>}. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        try {
            defaults = parseDefaults(xmlResId);
            return Tasks.forResult(null);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            return Tasks.forException(new FirebaseRemoteConfigException(
                    "Could not read the defaults resource " + xmlResId, e,
                    FirebaseRemoteConfigException.Code.UNKNOWN));
        }
    }

    /** Fetches the server values and activates them; true when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        try {
            fetched = readServer();
            boolean changed = !fetched.equals(active);
            active = new HashMap<>(fetched);
            return Tasks.forResult(changed);
        } catch (FirebaseRemoteConfigException e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the last fetched values active; true when that changed the active values. */
    public Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        return Tasks.forResult(true);
    }

    /** Registers a listener and starts polling the server file, if not started yet. */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            mainHandler.postDelayed(poll, POLL_INTERVAL_MILLIS);
        }
    }

    /** The active value, else the default, read as a boolean; false when neither says. */
    public boolean getBoolean(String key) {
        Boolean value = parseBoolean(active.get(key));
        if (value == null) {
            value = parseBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    private void pollServer() {
        List<ConfigUpdateListener> toCall = new ArrayList<>(listeners);
        try {
            Map<String, String> server = readServer();
            Set<String> changedKeys = changedKeys(fetched == null ? new HashMap<>() : fetched, server);
            if (!changedKeys.isEmpty()) {
                fetched = server;
                ConfigUpdate update = new ConfigUpdate(changedKeys);
                for (ConfigUpdateListener listener : toCall) {
                    listener.onUpdate(update);
                }
            }
        } catch (FirebaseRemoteConfigException e) {
            for (ConfigUpdateListener listener : toCall) {
                listener.onError(e);
            }
        }
        if (!listeners.isEmpty()) {
            mainHandler.postDelayed(poll, POLL_INTERVAL_MILLIS);
        }
    }

    private void stopPolling() {
        listeners.clear();
        mainHandler.removeCallbacks(poll);
    }

    private static Set<String> changedKeys(Map<String, String> before, Map<String, String> after) {
        Set<String> keys = new HashSet<>(before.keySet());
        keys.addAll(after.keySet());
        Set<String> changed = new HashSet<>();
        for (String key : keys) {
            String a = before.get(key);
            String b = after.get(key);
            if (a == null ? b != null : !a.equals(b)) {
                changed.add(key);
            }
        }
        return changed;
    }

    private Map<String, String> parseDefaults(int xmlResId)
            throws XmlPullParserException, IOException {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = (key == null ? "" : key) + parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = (value == null ? "" : value) + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } finally {
            parser.close();
        }
        return parsed;
    }

    private static Map<String, String> readServer() throws FirebaseRemoteConfigException {
        Map<String, String> values = new HashMap<>();
        String name = System.getProperty(SERVER_FILE_PROPERTY);
        if (name == null || name.isEmpty()) {
            return values;
        }
        File file = new File(name);
        if (!file.isFile()) {
            return values;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value != JSONObject.NULL) {
                    values.put(key, String.valueOf(value));
                }
            }
            return values;
        } catch (IOException | JSONException e) {
            throw new FirebaseRemoteConfigException("Could not read the config server file "
                    + file, e, FirebaseRemoteConfigException.Code.SERVER_UNREADABLE);
        }
    }

    private static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        String word = value.trim().toLowerCase(Locale.ROOT);
        if (TRUE_WORDS.contains(word)) {
            return Boolean.TRUE;
        }
        if (FALSE_WORDS.contains(word)) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static Set<String> set(String... words) {
        Set<String> set = new HashSet<>();
        for (String word : words) {
            set.add(word);
        }
        return set;
    }
}
