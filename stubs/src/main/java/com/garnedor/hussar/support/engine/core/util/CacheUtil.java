/** Stand-in for the platform's engine CacheUtil: an in-memory read-through cache. */
package com.garnedor.hussar.support.engine.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Process-local cache whose entries stay until evicted.
 */
public final class CacheUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private CacheUtil() {
    }

    /**
     * The value kept under the key; when absent, the supplier's value, which is kept unless null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        Object value = CACHE.get(key);
        if (value != null) {
            return (T) value;
        }
        T computed = supplier.get();
        if (computed == null) {
            return null;
        }
        Object previous = CACHE.putIfAbsent(key, computed);
        return previous != null ? (T) previous : computed;
    }

    public static void evict(String key) {
        CACHE.remove(key);
    }
}
