/*
 * Contract for consuming a response stream given its expected length.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

interface StreamReader {
    public void read(final InputStream is, final int responseLength) throws IOException;
}
