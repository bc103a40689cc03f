/*
 * Delivers a value to each registered Handles method whose annotation string equals the key and
 * whose first parameter type, wrapped if primitive, equals the value's exact runtime class.
 * Dispatching null looks under Void, which is how parameterless handlers are keyed.
 */
package com.alronex.hub;

import java.lang.reflect.Method;

public class EventHub extends Hub {

    public EventHub() {
        super();
    }

    public EventHub(KeyValidator keyValidator) {
        super(keyValidator);
    }

    public void dispatch(Object value) {
        dispatch(value, "");
    }

    public <T> void dispatch(String key) {
        dispatch(null, key);
    }

    public <T> void dispatch(Object value, String key) {
        callRegisteredObjectsMethod(value, key);
    }

    @Override
    protected boolean validateMethod(Method method) {
        return method.getAnnotation(Handles.class) != null;
    }

    @Override
    protected Pair<Class, String> getMethodKey(Method method) {
        String key = method.getAnnotation(Handles.class).value();
        Class clazz = getMethodFirstParameterType(method);
        return new Pair<Class, String>(clazz, key);
    }
}
