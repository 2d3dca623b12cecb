/*
 * Runtime-retained field annotation with a single optional column element.
 */
package com.id10000.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 多对一注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
    /**
     * Has a default, so annotated fields may omit it.
     */
    String column() default "";
}
