/** Stand-in for the platform's StringUtil: comma-joins a collection. */
package com.garnedor.hussar.platform.core.utils;

import java.util.Collection;

/**
 * Text helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The items joined with a comma.
     */
    public static String join(Collection<?> items) {
        return CollectionUtil.join(items, ",");
    }
}
