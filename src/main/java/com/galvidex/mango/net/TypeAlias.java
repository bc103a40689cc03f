package com.galvidex.mango.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention makes the alias visible through reflection. It applies to types only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Describes an alias for a network type.
 */
public @interface TypeAlias {
	/**
	 * Alias name
	 */
	String label();
}
