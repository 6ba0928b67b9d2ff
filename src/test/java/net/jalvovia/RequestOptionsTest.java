/*
 * Checks RequestOptions as a map from Option to value. An unset option reads as its default, and
 * an explicitly stored null reads as null. Equality and hash depend on content, not insertion
 * order, and putAll overwrites and adds entries. updateDiskCacheKey feeds only options that have a
 * cache key updater into a digest.
 */
package net.jalvovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bumptech.glide.load.Option;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RequestOptionsTest {
    /**
     * Feeds the key bytes, then the value's UTF-8 bytes, so the digest depends on both.
     */
    private static final Option.CacheKeyUpdater<String> WRITE = (key, value, digest) -> {
        digest.update(key);
        digest.update(value.getBytes(StandardCharsets.UTF_8));
    };
    /**
     * A memory option has no updater, so it never reaches the disk cache digest.
     */
    private static final Option<Integer> SIZE = Option.memory("size", 10);
    private static final Option<String> NAME = Option.disk("name", "none", WRITE);
    private static final Option<String> LABEL = Option.disk("label", "plain", WRITE);

    @Test
    public void valuesFallBackToDefaultsAndCompareByContent() throws Exception {
        RequestOptions options = new RequestOptions();
        assertEquals(10, options.get(SIZE));
        // A stored null counts as set, so get returns null rather than falling back to the default
        // 10.
        options.put(SIZE, null);
        assertNull(options.get(SIZE));
        // put returns the RequestOptions, which lets calls chain.
        assertEquals(20, new RequestOptions().put(SIZE, 20).get(SIZE));

        RequestOptions nameFirst = new RequestOptions().put(NAME, "n").put(LABEL, "l");
        RequestOptions labelFirst = new RequestOptions().put(LABEL, "l").put(NAME, "n");
        assertEquals(nameFirst, labelFirst);
        assertEquals(nameFirst.hashCode(), labelFirst.hashCode());
        // A subset of the same entries is not equal.
        assertNotEquals(nameFirst, new RequestOptions().put(NAME, "n"));
        assertNotEquals(nameFirst, "n");

        RequestOptions merged = new RequestOptions().put(NAME, "old").put(SIZE, 5);
        // putAll replaces NAME "old" with "n", adds LABEL and keeps SIZE at 5, since nameFirst has
        // no SIZE.
        merged.putAll(nameFirst);
        assertEquals("n", merged.get(NAME));
        assertEquals("l", merged.get(LABEL));
        assertEquals(5, merged.get(SIZE));

        // The digest takes each stored option in storage order (by key hash: "name" before "label"),
        // whatever order they were put in; options with no updater add nothing.
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        WRITE.update(bytes("name"), "n", expected);
        WRITE.update(bytes("label"), "l", expected);
        assertArrayEquals(expected.digest(), digest(labelFirst));
        // Adding SIZE and changing the put order both leave the digest unchanged.
        assertArrayEquals(digest(nameFirst), digest(new RequestOptions().put(SIZE, 7).put(LABEL, "l").put(NAME, "n")));
        // An options object holding only memory options digests the same as an empty one.
        assertArrayEquals(digest(new RequestOptions()), digest(new RequestOptions().put(SIZE, 7)));
    }

    private static byte[] bytes(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each call uses a new SHA-256 instance, so digests from separate calls can be compared byte
     * for byte.
     */
    private static byte[] digest(RequestOptions options) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(digest);
        return digest.digest();
    }
}
