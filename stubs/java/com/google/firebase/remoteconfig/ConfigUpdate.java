// Stand-in for Firebase Remote Config's update notice, which is not served here: names the keys
// whose values changed on the file-backed config server.
package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** The keys that changed in one real-time update. */
public class ConfigUpdate {

    private final Set<String> updatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = Collections.unmodifiableSet(new TreeSet<>(updatedKeys));
    }

    public Set<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
