/*
 * Serves values from Provides methods, each keyed by its return type, wrapped if primitive, and
 * its annotation string; obtain invokes the provider registered for exactly the requested class
 * and key. Keys must be unique, so a second provider for a pair throws at registration.
 */
package com.alronex.hub;

import java.lang.reflect.Method;

public class ProviderHub extends Hub {

    public ProviderHub() {
        super();
    }

    public ProviderHub(KeyValidator keyValidator) {
        super(keyValidator);
    }

    public <T> T obtain(Class<T> clazz) {
        return obtain(clazz, "");
    }

    /**
     * The fallback replaces any null result, whether no provider exists or the provider returned
     * null.
     */
    public <T> T obtain(Class<T> clazz, String key, T fallback) {
        T result = obtain(clazz, key);
        return result == null ? fallback : result;
    }

    public <T> T obtain(Class<T> clazz, String key) {
        return getValueFromRegisteredObject(clazz, key);
    }

    @Override
    protected boolean isUniqueValueConstrained() {
        return true;
    }

    @Override
    protected boolean validateMethod(Method method) {
        return method.getAnnotation(Provides.class) != null;
    }

    @Override
    protected Pair<Class, String> getMethodKey(Method method) {
        String key = method.getAnnotation(Provides.class).value();
        Class clazz = getMethodReturnType(method);
        return new Pair<Class, String>(clazz, key);
    }

}
