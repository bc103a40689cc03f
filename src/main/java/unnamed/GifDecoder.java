/*
 * Parses a GIF stream block by block. load reads the header and global palette, then dispatches
 * image descriptors and extensions until the trailer or the end of the stream. A graphic control
 * extension leaves timing, transparency and disposal in fields for the next image. readImage
 * decodes that image's LZW data, paints it onto a canvas the size of the logical screen, keeps a
 * copy as a frame, then applies disposal and resets those fields. The canvas carries each result
 * into the next frame. frames and loopCount are never cleared, so a second load appends to the
 * first.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Decodes every frame of a GIF (87a/89a) into full-size bitmaps, honouring transparency, frame
 * delays, disposal methods and the NETSCAPE loop count. A stream that cannot be read leaves the
 * frames decoded so far.
 */
public class GifDecoder {

    /** One decoded frame and how long it is shown, in milliseconds. */
    public static class Frame {
        private final Bitmap bitmap;
        private final int delay;

        Frame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * A control delay of 0 hundredths gives max(20, 0) = 20 ms, and 5 hundredths gives 50 ms.
     */
    private static final int MIN_DELAY = 20;

    private final List<Frame> frames = new ArrayList<Frame>();
    private int loopCount = 1;
    private InputStream in;
    private int width;
    private int height;
    /**
     * Stays null without a global table; an image with no local table then paints nothing.
     */
    private int[] globalTable;
    private int background;
    /**
     * Row-major ARGB pixels of the whole logical screen, width * height entries.
     */
    private int[] canvas;
    // graphic control extension of the next image
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;

    public void load(InputStream stream) {
        in = new BufferedInputStream(stream);
        try {
            readHeader();
            boolean done = false;
            while (!done) {
                int code = in.read();
                if (code == 0x2C) {
                    readImage();
                } else if (code == 0x21) {
                    readExtension();
                } else {
                    // 0x3B ends the file; anything else (or the end of the stream) is treated the same.
                    done = true;
                }
            }
        } catch (IOException e) {
            AppLogger.getLogger().log(Level.WARNING, "GifDecoder: cannot read gif: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to read
            }
        }
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * @return the loop count of the NETSCAPE extension (0 means forever), 1 when the file has none
     */
    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Turns end of stream into an IOException, so a truncated file ends load through its catch and
     * keeps the frames already added.
     */
    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("unexpected end of gif");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian, low byte first: bytes 0x40 0x01 give 0x140 = 320.
        return readByte() | (readByte() << 8);
    }

    /**
     * A length byte of 0 to 255, then that many bytes; length 0 is the terminator and gives an
     * empty array.
     */
    private byte[] readBlock() throws IOException {
        int size = readByte();
        byte[] block = new byte[size];
        for (int i = 0; i < size; i++) {
            block[i] = (byte) readByte();
        }
        return block;
    }

    private int[] readColorTable(int size) throws IOException {
        // Always 256 entries, so any 8-bit index stays in range. Entries past size stay 0, which
        // is fully transparent. Read colors get alpha 0xFF.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private void readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            throw new IOException("not a gif: " + id);
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        int bgIndex = readByte();
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The size is 2 << n for the low three bits n, so n=0 gives 2 colors and n=7 gives
            // 256.
            globalTable = readColorTable(2 << (packed & 7));
            background = globalTable[bgIndex];
        }
        canvas = new int[width * height];
    }

    private void readExtension() throws IOException {
        int label = readByte();
        // Byte 0 packs disposal in bits 2-4 and the transparency flag in bit 0. Bytes 1-2 hold the
        // delay in hundredths, and byte 3 the transparent index. The loop after the branches reads
        // the terminator.
        if (label == 0xF9) {
            byte[] block = readBlock();
            int packed = block[0] & 0xFF;
            disposal = (packed >> 2) & 7;
            transparency = (packed & 1) != 0;
            int hundredths = (block[1] & 0xFF) | ((block[2] & 0xFF) << 8);
            delay = Math.max(MIN_DELAY, hundredths * 10);
            transIndex = block[3] & 0xFF;
        } else if (label == 0xFF) {
            byte[] app = readBlock();
            if (new String(app, "US-ASCII").startsWith("NETSCAPE")) {
                byte[] data = readBlock();
                while (data.length > 0) {
                    if (data.length >= 3 && data[0] == 1) {
                        loopCount = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
                    }
                    data = readBlock();
                }
                // Returns early because the loop above already consumed the zero-length
                // terminator.
                return;
            }
        }
        // skip the remaining sub-blocks of this extension
        while (readBlock().length > 0) {
            // skipped
        }
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        // A local table replaces the global one for this image only.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        byte[] pixels = decodeLzw(iw * ih);

        // Disposal 3 needs the picture from before this image, so the canvas is copied before
        // drawing.
        int[] previous = disposal == 3 ? canvas.clone() : null;
        int pass = 0;
        int step = interlaced ? 8 : 1;
        int row = 0;
        for (int i = 0; i < ih; i++) {
            int line = row;
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                while (row >= ih) {
                    // A while, not an if, because a short image can skip whole passes. With ih=2,
                    // row 8 skips pass 1 (start 4) and pass 2 (start 2) and lands on row 1.
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                line = row;
                row += step;
            } else {
                row++;
            }
            int y = iy + line;
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                int index = pixels[i * iw + x] & 0xFF;
                // Transparent indices leave the canvas as it is, so the earlier picture shows
                // through.
                if (table != null && !(transparency && index == transIndex)) {
                    canvas[y * width + ix + x] = table[index];
                }
            }
        }
        // delay is 0 only when no control block preceded this image; 100 ms is then used.
        frames.add(new Frame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay == 0 ? 100 : delay));

        // disposal: 2 clears the frame's area to the background, 3 restores the previous picture
        if (disposal == 2) {
            // With transparency the area becomes 0, fully transparent, rather than the background
            // color.
            int fill = transparency ? 0 : background;
            for (int y = iy; y < Math.min(height, iy + ih); y++) {
                Arrays.fill(canvas, y * width + ix, y * width + Math.min(width, ix + iw), fill);
            }
        } else if (previous != null) {
            canvas = previous;
        }
        // Control values apply to one image only; the next image gets new ones only from a new
        // control block.
        disposal = 0;
        transparency = false;
        delay = 0;
    }

    /**
     * Codes are read least-significant bit first across sub-block boundaries. Each dictionary
     * string is kept as prefix and suffix arrays and unwound onto a stack in reverse.
     */
    private byte[] decodeLzw(int count) throws IOException {
        int minCodeSize = readByte();
        // With minCodeSize 8, clear is 256, end is 257 and the first free code is 258; codes start
        // 9 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        byte[] out = new byte[count];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int oldCode = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int written = 0;
        byte[] block = readBlock();
        int pos = 0;
        while (written < count) {
            if (bits < codeSize) {
                if (pos == block.length) {
                    // An empty sub-block is the terminator; the rest of out is left 0.
                    if (block.length == 0) {
                        break;
                    }
                    block = readBlock();
                    pos = 0;
                    continue;
                }
                datum |= (block[pos++] & 0xFF) << bits;
                bits += 8;
                continue;
            }
            // With codeSize 9 and datum 0x1FF02, the code is 0x102 and 0xFF remains.
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                available = clear + 2;
                codeSize = minCodeSize + 1;
                oldCode = -1;
                continue;
            }
            // An end code, or a code beyond the next free one, stops decoding.
            if (code == end || code > available) {
                break;
            }
            if (oldCode == -1) {
                out[written++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            // The code being defined right now stands for the previous string plus that string's
            // own first byte.
            if (code == available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (available < 4096) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Widens codes when the next free code needs another bit; reaching 512 turns 9-bit
                // codes into 10-bit ones. The 4096 limit caps codes at 12 bits.
                if ((available & ((1 << codeSize) - 1)) == 0 && available < 4096) {
                    codeSize++;
                }
            }
            oldCode = inCode;
            while (top > 0 && written < count) {
                out[written++] = stack[--top];
            }
        }
        // skip what is left of the image data
        while (block.length > 0) {
            // Draining the rest leaves the stream at the next block.
            block = readBlock();
        }
        return out;
    }
}
