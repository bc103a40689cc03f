/*
 * Runtime field annotation marking a String constant whose value AnnotatedKeyValidator accepts as
 * a key.
 */
package com.alronex.hub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HubKey {
}
