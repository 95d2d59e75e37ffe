/** Stand-in for the platform's CollectionUtil: joins a collection's items. */
package com.garnedor.hussar.platform.core.utils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Collection helpers.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * The items joined with the separator; a null or empty collection gives empty text.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
