/*
 * Stores Glide Option values in a map and serves as a Glide cache Key. get returns the stored
 * value or else the option's default, put chains, and putAll copies another instance's entries.
 * updateDiskCacheKey feeds each stored entry into the digest through Option.update. Equality and
 * hash come from the map alone, so instances with equal entries act as the same key.
 */
package net.jalvovia;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

/**
 * Holds option values keyed by option; options without a value fall back to their default.
 */
public final class RequestOptions implements Key {
    private final androidx.collection.SimpleArrayMap values = new com.bumptech.glide.util.CachedHashCodeArrayMap();

    private static void updateEntry(Option key, Object value, MessageDigest md) {
        key.update(value, md);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // Only explicitly stored entries are digested; an option left at its default adds nothing
        // to the key.
        for (int i = 0; i < values.size(); i++) {
            Option key = (Option) values.keyAt(i);
            Object value = values.valueAt(i);
            updateEntry(key, value, digest);
        }
    }

    public Object get(Option option) {
        // containsKey is checked first so that an option explicitly stored with a null value
        // returns null rather than its default.
        return values.containsKey(option) ? values.get(option) : option.getDefaultValue();
    }

    public void putAll(RequestOptions other) {
        values.putAll(other.values);
    }

    public RequestOptions put(Option option, Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RequestOptions) {
            RequestOptions other = (RequestOptions) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
            "values=" + values +
            '}';
    }
}
