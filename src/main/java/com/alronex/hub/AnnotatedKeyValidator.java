/*
 * Accepts a Hub key only if its string part appears among the values of a class's static final
 * String fields marked with HubKey; the class part of the key is never checked.
 */
package com.alronex.hub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

public class AnnotatedKeyValidator implements Hub.KeyValidator {

	private static final String TAG = AnnotatedKeyValidator.class.getSimpleName();

	private List<String> validKeys;

	public AnnotatedKeyValidator(Class theClass) {
		validKeys = new ArrayList<String>();
			int coun = 0;
		for (Field field : theClass.getDeclaredFields()) {
			if (field.getType().equals(String.class) && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
				if (field.getAnnotation(HubKey.class) != null) {
					try {
						// Static fields are read with a null receiver; a field that throws
						// IllegalAccessException is left out of the list after its stack trace is
						// printed.
						validKeys.add((String) field.get(null));
						AppLogger.getLogger().info("AnnotatedKeyValidator added key " + (String) field.get(null));
						coun++;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		AppLogger.getLogger().info("AnnotatedKeyValidatorfinished adding keys: " + coun);
	}

	@Override
	public boolean validateKey(Pair<Class, String> key) {
		return validKeys.contains(key.second);
	}
}
