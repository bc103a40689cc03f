/*
 * Creates objects by calling one stored reflective constructor with no arguments, turning each
 * reflection failure into an unchecked error.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ConstructorInstanceCreator implements ObjectConstructor {
    final ConstructionContext owner;
    final Constructor constructor;

    ConstructorInstanceCreator(ConstructionContext owner, Constructor constructor) {
        this.owner = owner;
        this.constructor = constructor;
    }

    @Override
    public Object createInstance() {
        try {
            // Passing null as the varargs array means zero arguments, so the stored constructor
            // must take none.
            Object instance = constructor.newInstance(null);

            return instance;
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the constructor is unwrapped and becomes the cause,
            // instead of the reflection wrapper.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e
                    .getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
