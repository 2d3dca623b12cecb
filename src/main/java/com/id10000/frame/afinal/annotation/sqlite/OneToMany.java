/*
 * Runtime-retained field annotation with a single required element.
 */
package com.id10000.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 一对多注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {

    /**
     * No default is given, so every use must supply manyColumn.
     */
    String manyColumn();
}
