/*
 * Runtime method annotation that makes a method a ProviderHub provider for the given key string.
 */
package com.alronex.hub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Provides {
    String value() default "";
}
