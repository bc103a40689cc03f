/*
 * Writer that sends text to the Android debug log one line at a time under a fixed tag. Characters
 * collect in a buffer until a newline (char 10) logs the buffer and clears it, and flush and close
 * log any partial line. Example: writing "ab\n\ncd" logs "ab" once, skips the empty line and holds
 * "cd" until a flush.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public class LogWriter extends Writer {
    private final String tag;
    private StringBuilder buffer;

    public LogWriter(String tag)
    {
        buffer = new StringBuilder(128);
        this.tag = tag;
    }
    private void flushLine()
    {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close()
    {
        flushLine();
        return;
    }

    @Override
    public void flush()
    {
        flushLine();
        return;
    }

    @Override
    public void write(char[] cbuf, int offset, int count)
    {
        int i = 0;
        while (i < count) {
            char currentChar = cbuf[offset + i];
            if (currentChar == 10) {
                flushLine();
            } else {
                buffer.append(currentChar);
            }
            i++;
        }
        return;
    }
}
