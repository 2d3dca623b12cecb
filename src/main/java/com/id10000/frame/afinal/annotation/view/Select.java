/*
 * Runtime-retained field annotation with a required selected value and an optional noSelected
 * value.
 */
package com.id10000.frame.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 多选框 注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {

    /**
     * 选中状态
     */
    String selected();


    /**
     * Has a default, so use sites may leave it out.
     */
    String noSelected() default "";
}
