/*
 * Keeps a registry from (class, key string) pairs to the (object, method) pairs found by
 * reflecting over registered objects; subclasses choose which methods qualify and how their pair
 * is built. Lookups either invoke the first method under a key or pass a value to each method
 * under it. A KeyValidator, accepting everything unless one is supplied, gates registration and
 * lookups, and matching relies on Pair's equals and hashCode.
 */
package com.alronex.hub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLogger;

public abstract class Hub {

    private static final String TAG = Hub.class.getSimpleName();
    /**
     * Lets keys from method signatures match keys from runtime value classes: an int parameter or
     * return type is keyed as Integer, which is what a boxed value's getClass returns.
     */
    protected static Map<Class<?>, Class<?>> PRIMITIVES_TO_WRAPPERS = new HashMap<Class<?>, Class<?>>();

    static {
        PRIMITIVES_TO_WRAPPERS.put(boolean.class, Boolean.class);
        PRIMITIVES_TO_WRAPPERS.put(byte.class, Byte.class);
        PRIMITIVES_TO_WRAPPERS.put(char.class, Character.class);
        PRIMITIVES_TO_WRAPPERS.put(double.class, Double.class);
        PRIMITIVES_TO_WRAPPERS.put(float.class, Float.class);
        PRIMITIVES_TO_WRAPPERS.put(int.class, Integer.class);
        PRIMITIVES_TO_WRAPPERS.put(long.class, Long.class);
        PRIMITIVES_TO_WRAPPERS.put(short.class, Short.class);
        PRIMITIVES_TO_WRAPPERS.put(void.class, Void.class);
    }

    /**
     * A key stays here only while its list is non-empty, because unregister removes emptied lists,
     * so lookups never see an empty list.
     */
    private Map<Pair<Class, String>, List<Pair<Object, Method>>> registeredObjects = new HashMap<Pair<Class, String>, List<Pair<Object, Method>>>();
    private KeyValidator keyValidator = new KeyValidator() {
        @Override
        public boolean validateKey(Pair<Class, String> key) {
            return true;
        }
    };

    protected Hub() {
    }

    protected Hub(KeyValidator keyValidator) {
        this.keyValidator = keyValidator;
    }

    /**
     * Only methods declared on the object's own class are scanned, not inherited ones; each
     * qualifying method is made accessible so private ones can be invoked.
     */
    public void register(Object object) {
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (validateMethod(method)) {
                method.setAccessible(true);
                Pair<Class, String> key = getMethodKey(method);
                if (keyValidator.validateKey(key)) {
                    AppLogger.getLogger().info("Hub" + "registering entity for key: " + key.second);
                    Pair<Object, Method> value = new Pair<Object, Method>(object, method);
                    // The first method under a key creates its list; a later one throws if the
                    // subclass demands unique keys, so registering the same provider object twice
                    // fails, and is otherwise appended unless an equal pair is already listed.
                    if (registeredObjects.containsKey(key) == false) {
                        List<Pair<Object, Method>> list = new ArrayList<Pair<Object, Method>>();
                        registeredObjects.put(key, list);
                        list.add(value);
                    } else if (isUniqueValueConstrained()) {
                        throw new RuntimeException("duplicate key found in provider com.alronex.hub: " + key.second);
                    } else {
                        List<Pair<Object, Method>> list = registeredObjects.get(key);
                        if (!list.contains(value)) {
                            list.add(value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses return true to make a second method under an existing key an error at
     * registration.
     */
    protected boolean isUniqueValueConstrained() {
        return false;
    }

    /**
     * Unlike register, never consults the validator; removes every equal copy of each (object,
     * method) pair and drops a key whose list becomes empty.
     */
    public void unregister(Object object) {
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (validateMethod(method)) {
                method.setAccessible(true);
                Pair<Class, String> key = getMethodKey(method);
                Pair<Object, Method> value = new Pair<Object, Method>(object, method);
                if (registeredObjects.containsKey(key)) {
                    AppLogger.getLogger().info("Hub" + "unregistering entity for key: " + key.second);
                    List<Pair<Object, Method>> list = registeredObjects.get(key);
                    while (list.contains(value)) {
                        list.remove(value);
                    }
                    if (list.size() == 0) {
                        registeredObjects.remove(key);
                    }
                } else {
                    AppLogger.getLogger().info("HubNO MATCH unregistering entity for key: " + key.second);
                }
            }
        }
    }

    /**
     * Throws if the validator rejects the key; otherwise invokes the first method under it with no
     * arguments and casts the result unchecked. Returns null when nothing is registered or the
     * call fails, after printing the trace.
     */
    protected <T> T getValueFromRegisteredObject(Class<T> clazz, String key) {
        Pair<Class, String> keyPair = new Pair<Class, String>(clazz, key);
        if (!keyValidator.validateKey(keyPair)) {
            throw new RuntimeException("key not valid for this com.alronex.hub: " + keyPair);
        }

        Pair<Object, Method> record = null;
        List<Pair<Object, Method>> list = registeredObjects.get(keyPair);
        if (list != null) {
            record = list.get(0);
        }
        if (record != null) {
            try {
                return (T) record.second.invoke(record.first);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected<T> void callRegisteredObjectsMethod(Object value, String key) {
        // The class part is the value's exact runtime class, or Void for null, so a handler
        // declared for a supertype or interface never receives a subclass value.
        Pair<Class, String> keyPair = new Pair<Class, String>((Class) ((value == null) ? Void.class : value.getClass()), key);
        if (!keyValidator.validateKey(keyPair)) {
            throw new RuntimeException("key not valid for this com.alronex.hub: " + keyPair);
        }
        if (registeredObjects.containsKey(keyPair)) {
            List<Pair<Object, Method>> list = registeredObjects.get(keyPair);
            // Handlers run in registration order, and an exception thrown inside one is printed
            // while the rest still run. The list is iterated directly, so a handler must not
            // register or unregister under the same key during dispatch.
            for (Pair<Object, Method> record : list) {
                try {
                    if (value != null) {
                        record.second.invoke(record.first, value);
                    } else {
                        record.second.invoke(record.first);
                    }
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected static Class getMethodReturnType(Method method) {
        return wrap(method.getReturnType());
    }

    /**
     * Only the first parameter counts, and a method with none is keyed by Void, matching a null
     * dispatch.
     */
    protected static Class getMethodFirstParameterType(Method method) {
        Class clazz = Void.class;
        Class[] clazzParameters = method.getParameterTypes();
        if (clazzParameters.length > 0) {
            clazz = wrap(clazzParameters[0]);
        }
        return clazz;
    }

    protected static <T> Class<T> wrap(Class<T> type) {
        return type.isPrimitive() ? (Class<T>) PRIMITIVES_TO_WRAPPERS.get(type) : type;
    }


    protected abstract boolean validateMethod(Method method);

    /**
     * Must build pairs the same way lookups do, or registered methods are never found.
     */
    protected abstract Pair<Class, String> getMethodKey(Method method);


    /**
     * Rejecting a key makes register skip it silently but makes lookups throw.
     */
    public interface KeyValidator {
        boolean validateKey(Pair<Class, String> key);
    }

}
