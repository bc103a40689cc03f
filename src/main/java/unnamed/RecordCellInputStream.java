/*
 * InputStream over one segment of a DataFile that yields at most segment.length bytes. Reading
 * starts 4 bytes past the segment's position, and each new position is passed through
 * dataFile.wrap.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class RecordCellInputStream extends InputStream
{

    private RecordCellInputStream(DataFile dataFile, Segment segment) {
        super();
        this.dataFile = dataFile;
        this.position = dataFile.wrap(segment.position + 4);
        this.remaining = segment.length;
    } 
    RecordCellInputStream(DataFile dataFile, Segment segment, byte b) {
        this(dataFile, segment);
    } 

    @Override
	public final int read(byte[] buffer, int offset, int n) throws IOException {
        DataFile.checkNotNull(buffer, "buffer");
        // OR-ing offset and n gives a negative value if either one is negative, so a single test
        // rejects both; n also may not run past the buffer's end.
        if ((offset | n) < 0 || n > buffer.length - offset) throw new ArrayIndexOutOfBoundsException();
            if (this.remaining > 0) {
                // Clamped to what is left: with 10 bytes remaining, a request for 16 returns 10,
                // and the next call returns -1.
                if (n > this.remaining) {
                    n = this.remaining;
                } 
                dataFile.readBytes(this.position, buffer, offset, n);
                this.position = this.dataFile.wrap(this.position + n);
                this.remaining -= n;
                return n;
            } 
            return -1;
      }

    @Override
    public final int read() throws IOException {
   
        int b;
        if (this.remaining == 0) {
            b = -1;
        } else {
            this.dataFile.file.seek(this.position);
            b = this.dataFile.file.read();
            this.position = this.dataFile.wrap(this.position + 1);
            this.remaining--;
        } 
        return b;
    }

	private int remaining;
    private DataFile dataFile;
	private int position;
}
