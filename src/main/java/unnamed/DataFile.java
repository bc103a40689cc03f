package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file used as a ring buffer of segments: a fixed header, then data that wraps around from the
 * end of the file back to just after the header.
 */
final class DataFile {
    static final int HEADER_LENGTH = 16;

    final RandomAccessFile file;
    int fileLength;

    DataFile(RandomAccessFile file) throws IOException {
        this.file = file;
        this.fileLength = (int) file.length();
    }

    static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    /**
     * Maps a position past the end of the file back into the data area.
     */
    int wrap(int position) {
        return position < fileLength ? position : HEADER_LENGTH + position - fileLength;
    }

    /**
     * Reads count bytes starting at position, continuing after the header when the end of the
     * file is reached.
     */
    void readBytes(int position, byte[] buffer, int offset, int count) throws IOException {
        position = wrap(position);
        final int tail = fileLength - position;
        file.seek(position);
        if (count <= tail) {
            file.readFully(buffer, offset, count);
        } else {
            file.readFully(buffer, offset, tail);
            file.seek(HEADER_LENGTH);
            file.readFully(buffer, offset + tail, count - tail);
        }
    }
}
