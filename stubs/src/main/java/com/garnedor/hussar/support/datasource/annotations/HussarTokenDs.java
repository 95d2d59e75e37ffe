/** Stand-in for the platform's HussarTokenDs: data source taken from the caller's token (one pool here, no switch). */
package com.garnedor.hussar.support.datasource.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method that runs on the data source of the current user's token.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HussarTokenDs {
}
