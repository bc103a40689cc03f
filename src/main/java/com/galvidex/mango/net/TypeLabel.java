package com.galvidex.mango.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the label readable by reflection. It applies to types only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Labels a network data unit type.
 */
public @interface TypeLabel {
	/**
	 * Label of the network data unit type.
	 */
	String label();
	
}
