/*
 * Annotation kept at runtime, so reflection can read it, and placed on fields or parameters to
 * give a JSON name that differs from the Java name.
 */
package com.draradex.android.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 当字段名称不一致时，通过此属性来修改
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonProperty {
    String value() default "";
}
