/*
 * Runtime-retained field annotation carrying an optional column name.
 */
package com.id10000.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** id 注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    /**
     * Has a default, so uses may omit it.
     */
    String column() default "";
}
