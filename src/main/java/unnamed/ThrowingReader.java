/*
 * read and close both throw AssertionError, an Error that catch (Exception) blocks do not
 * intercept.
 */
package unnamed;

import java.io.Reader;

/**
 * A reader that always throws.
 */
final class ThrowingReader
        extends Reader
    {
        @Override
        public int read( char[] buffer, int offset, int length )
        {
            throw new AssertionError();
        }

        @Override
        public void close()
        {
            throw new AssertionError();
        }
    }
