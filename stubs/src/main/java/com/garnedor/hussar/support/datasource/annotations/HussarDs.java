/** Stand-in for the platform's HussarDs: names the data source of a method (one pool here, no switch). */
package com.garnedor.hussar.support.datasource.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the data source (a pool name or an expression) a type or method runs on.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HussarDs {

    String value();
}
