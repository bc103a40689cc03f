/*
 * Static precondition helpers: checkNotNull returns its argument or throws NullPointerException,
 * and checkArgument throws IllegalArgumentException on false.
 */
package unnamed;

public final class ArgumentChecks {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
