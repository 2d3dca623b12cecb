/*
 * Runtime-retained field annotation whose two string elements both have defaults.
 */
package com.id10000.frame.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 属性注解，类 成员变量有这个注解 将会存入数据库，或者做相应的操作。默认列名为成员变量名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    /**
     * Optional at each use; reflection returns the default when a field omits it.
     */
    String column() default "";

    /**
     * 列的默认值
     */
    String defaultValue() default "";
}
