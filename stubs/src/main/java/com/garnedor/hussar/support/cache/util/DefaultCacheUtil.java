/** Stand-in for the platform's DefaultCacheUtil: an in-memory cache whose entries expire. */
package com.garnedor.hussar.support.cache.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-local key/value cache with a time to live per entry.
 */
public final class DefaultCacheUtil {

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private DefaultCacheUtil() {
    }

    /**
     * The value kept under the key, or null when absent or expired.
     */
    public static Object get(String key) {
        Entry entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiresAt > 0 && System.currentTimeMillis() >= entry.expiresAt) {
            CACHE.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    /**
     * Keeps the value for ttlSeconds (no expiry when not positive); a null value evicts the key.
     */
    public static void put(String key, Object value, long ttlSeconds) {
        if (value == null) {
            CACHE.remove(key);
            return;
        }
        long expiresAt = ttlSeconds > 0 ? System.currentTimeMillis() + ttlSeconds * 1000L : 0L;
        CACHE.put(key, new Entry(value, expiresAt));
    }

    public static void evict(String key) {
        CACHE.remove(key);
    }

    private static final class Entry {
        private final Object value;
        private final long expiresAt;

        private Entry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
