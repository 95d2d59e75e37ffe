/** Stand-in for the platform's BeanUtil: copies properties by name with Spring's BeanUtils. */
package com.garnedor.hussar.platform.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Shallow property copies between beans.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * A new instance of the target class with the source's properties copied by name; null gives
     * null.
     */
    public static <T> T copy(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    /**
     * Each item copied into a new instance of the target class; a null collection gives an empty
     * list.
     */
    public static <T> List<T> copy(Collection<?> sources, Class<T> targetClass) {
        List<T> result = new ArrayList<>();
        if (sources == null) {
            return result;
        }
        for (Object source : sources) {
            result.add(copy(source, targetClass));
        }
        return result;
    }

    /**
     * Same as {@link #copy(Collection, Class)}.
     */
    public static <T> List<T> copyToList(Collection<?> sources, Class<T> targetClass) {
        return copy(sources, targetClass);
    }
}
