package com.galvidex.mango.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the descriptor readable by reflection. It applies to types only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Describes a network data unit type.
 */
public @interface TypeDescriptor {
	/**
	 * Descriptor of the network data unit type.
	 */
	String label();
	
}
