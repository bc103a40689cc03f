package unnamed;

import java.lang.reflect.Field;

/**
 * Wrapper for <code>java.lang.reflect.Field</code>.
 */
public final class FieldHolder {

    /**
     * Set once at construction and never replaced.
     */
    private final Field field;

    /**
     * Creates an instance for the indicated non null field.
     * @param field non null field
     */
    public FieldHolder(Field field) {
        ArgumentChecks.checkNotNull(field);

        this.field = field;
    }
}
