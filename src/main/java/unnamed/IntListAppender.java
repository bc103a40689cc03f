/*
 * Appends each integer passed to read onto a shared StringBuilder, with ", " before every value
 * but the first, so calls with 3, 7 and 9 build "3, 7, 9".
 */
package unnamed;

import java.io.InputStream;

/**
 * For printing delimiter separated list of integers.
 */
final class IntListAppender implements StreamReader {
    private StringBuilder builder;
    /**
     * Starts true, so the separator is skipped only for the first value.
     */
    private boolean first;

    IntListAppender(final DataFile dataFile, final StringBuilder builder) {
        this.builder = builder;
        first = true;
    }

    @Override
    public final void read(final InputStream stream, final int data) {
        if (first) {
            first = false;
        } else {
            builder.append(", ");
        }
        builder.append(data);
    }
}
