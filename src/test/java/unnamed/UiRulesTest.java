/*
 * Robolectric tests that check several UI helpers against expected outcomes. A two-frame GIF is
 * built in memory with javax.imageio and read back through GifDecoder and AnimatedImage.
 * Build.VERSION.SDK_INT is overwritten by reflection and restored in a finally block.
 * MusicListAdapter's row order is read as a string of song names by order().
 * DebouncedClickListener is driven by advancing the paused main looper's clock. A picture save is
 * made to fail by putting a folder at the picture path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Emoji animation frames, the music list's selection order, debounced buttons, text fitting and
 * camera picture saving, and the SDK level checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiRulesTest {

    /**
     * Opaque ARGB values, so getPixel results compare to them exactly.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @Test
    public void animatedGifDecodesToComposedFramesWithDelaysAndLoopCount() throws Exception {
        // a 4x4 red frame shown 50 ms, then a 2x2 blue patch at (2,2) shown 10 ms
        byte[] gif = twoFrameGif();
        GifDecoder decoder = new GifDecoder();
        decoder.load(new ByteArrayInputStream(gif));
        AnimatedImage image = new AnimatedImage(decoder);

        assertEquals(2, image.getFrameCount());
        // The loop extension is written with the user object {1, 0, 0}, which gives a loop count
        // of zero.
        assertEquals("NETSCAPE loop 0 plays forever", 0, image.getLoopCount());
        // The first frame's delayTime of 5 hundredths of a second is 50 ms.
        assertEquals(50, image.getFrame(0).getDelay());
        // The second frame was written with 1 hundredth, or 10 ms, and is expected back as 20.
        assertEquals("delays are at least 20 ms", 20, image.getFrame(1).getDelay());
        assertEquals(RED, image.getFrame(0).getBitmap().getPixel(3, 3));
        // The blue patch covers x and y 2..3, so (3,3) lies inside it.
        assertEquals(BLUE, image.getFrame(1).getBitmap().getPixel(3, 3));
        // (1,1) is outside the patch; disposal "none" means frame 1 is drawn over frame 0, so the
        // red stays.
        assertEquals("the patch lands on the earlier frame", RED, image.getFrame(1).getBitmap().getPixel(1, 1));

        GifDecoder cut = new GifDecoder();
        // Dropping the last two bytes removes the GIF trailer and the second frame's final block
        // terminator, so the stream ends inside frame 2.
        cut.load(new ByteArrayInputStream(Arrays.copyOf(gif, gif.length - 2)));
        assertEquals("a cut stream keeps the frames read so far", 1, cut.getFrames().size());
    }

    @Test
    public void honeycombChecksStartAtTheirOwnLevels() {
        // Kept so the finally block can put the real level back for later tests.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // HONEYCOMB is level 11 and HONEYCOMB_MR1 is 12, so this checks the boundary between
            // the two checks.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB);
            assertTrue(AndroidVersion.isAtLeastHoneycomb());
            assertFalse(AndroidVersion.isAtLeastHoneycombMr1());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void selectedSongMovesToTopAndTappingItAgainClearsIt() {
        MusicListAdapter adapter = new MusicListAdapter();
        List<Song> list = songs("A", "B", "C");
        adapter.setSongs(list, MusicListAdapter.ListType.TOP_SONGS);

        // Index 2 is C; selecting it returns C and moves it to the top, giving CAB.
        assertSame(list.get(2), adapter.selectSong(2));
        assertEquals("CAB", order(adapter));
        assertSame(list.get(2), adapter.getCurrentSong());

        // Position 2 of CAB is B, so B goes on top and A and C follow in their original order.
        adapter.selectSong(2);
        assertEquals("others keep their original order", "BAC", order(adapter));

        // Position 0 is B, the current song. Tapping it clears the selection, returns null and
        // leaves the order as it is.
        assertNull(adapter.selectSong(0));
        assertNull(adapter.getCurrentSong());
        assertEquals("BAC", order(adapter));
    }

    @Test
    public void reloadKeepsTheSelectedSongOnTopOnce() {
        MusicListAdapter adapter = new MusicListAdapter();
        adapter.setSongs(songs("A", "B", "C"), MusicListAdapter.ListType.TOP_SONGS);
        // Selects B, giving BAC.
        adapter.selectSong(1);

        // B is in the new list, so it is moved up rather than added, and no header row is counted.
        adapter.setSongs(songs("A", "B", "C"), MusicListAdapter.ListType.SEARCH);
        assertEquals("BAC", order(adapter));
        assertEquals(0, adapter.getHeaderItemCount());

        // B is missing from the new list, so it is carried over on top and counted as one header
        // item.
        adapter.setSongs(songs("A", "C"), MusicListAdapter.ListType.SEARCH);
        assertEquals("BAC", order(adapter));
        assertEquals(1, adapter.getHeaderItemCount());
        assertEquals("B", adapter.getCurrentSong().getSongName());

        // Position 1 of BAC is A. Once A is on top, the carried-over B sorts after C.
        adapter.selectSong(1);
        assertEquals("the carried-over song sorts last", "ACB", order(adapter));
    }

    @Test
    public void clicksWithinTheIntervalActOnce() {
        // A one-element array lets the anonymous listener change a count captured as final.
        final int[] clicks = {0};
        DebouncedClickListener listener = new DebouncedClickListener(500) {
            @Override
            public void onSingleClick(View view) {
                clicks[0]++;
            }
        };
        View button = new View(RuntimeEnvironment.getApplication());

        listener.onClick(button);
        listener.onClick(button);
        // The second click had the same time stamp and was ignored. After 499 ms, the third click
        // is still inside the 500 ms interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        listener.onClick(button);
        assertEquals(1, clicks[0]);
        // At exactly 500 ms the interval has passed, so the next click acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        listener.onClick(button);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void textThatFitsKeepsItsSize() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Pixel units keep getTextSize at exactly 40, with no density scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("Hi");

        MiscHelpers.TextSizeFitter.shrinkTextToWidth(view, 1000);
        // It is called twice to check that a second pass does not shrink text that already fits.
        MiscHelpers.TextSizeFitter.shrinkTextToWidth(view, 1000);

        assertEquals(40f, view.getTextSize(), 0f);
    }

    @Test
    public void pictureThatCannotBeWrittenIsNotReportedAsSaved() {
        // CameraHelper is set up with the application before getPictureFile is asked for a path.
        MiscHelpers.CameraHelper.init(RuntimeEnvironment.getApplication());
        // a folder stands where the picture file goes, so the file cannot be opened for writing
        assertTrue(MiscHelpers.CameraHelper.getPictureFile().mkdirs());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small blank JPEG, used only as bytes for the saver.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final List<String> saved = new ArrayList<String>();

        new PictureSaver(new PictureSaver.SavedPathListener() {
            @Override
            public void onPictureSaved(String path) {
                saved.add(path);
            }
        }, 0).onPictureTaken(jpeg.toByteArray(), null);

        // The listener must not be called when the file could not be written.
        assertTrue(saved.isEmpty());
    }

    private static List<Song> songs(String... names) {
        List<Song> result = new ArrayList<Song>();
        for (String name : names) {
            // Only the name and the preview URL differ between songs.
            result.add(new Song(name, "album", "artist", null, null, "http://preview/" + name, null));
        }
        return result;
    }

    /**
     * Concatenates the names in adapter position order, so "CAB" means C is in row 0.
     */
    private static String order(MusicListAdapter adapter) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            result.append(adapter.getSong(i).getSongName());
        }
        return result.toString();
    }

    private static byte[] twoFrameGif() throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        // A 4x4 red frame at the origin, shown 50 ms, that carries the loop extension.
        writer.writeToSequence(frame(writer, 4, 0, RED, 5, true), null);
        // A 2x2 blue frame placed at (2,2), shown 10 ms.
        writer.writeToSequence(frame(writer, 2, 2, BLUE, 1, false), null);
        writer.endWriteSequence();
        // Closing the stream flushes the writer's output into bytes before they are read.
        out.close();
        return bytes.toByteArray();
    }

    private static IIOImage frame(ImageWriter writer, int size, int offset, int color, int hundredths, boolean loop)
            throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, color);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        // Starts from the writer's default metadata for this image type, then edits its native
        // tree.
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
        // Disposal "none" leaves each frame in place, so the next frame is drawn over it.
        control.setAttribute("disposalMethod", "none");
        // GIF delay times are given in hundredths of a second.
        control.setAttribute("delayTime", Integer.toString(hundredths));
        IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
        descriptor.setAttribute("imageLeftPosition", Integer.toString(offset));
        descriptor.setAttribute("imageTopPosition", Integer.toString(offset));
        if (loop) {
            IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
            app.setAttribute("applicationID", "NETSCAPE");
            app.setAttribute("authenticationCode", "2.0");
            // NETSCAPE2.0 data: sub-block id 1, then the loop count as a little-endian 16-bit
            // value (here 0).
            app.setUserObject(new byte[] {1, 0, 0});
            root.appendChild(new IIOMetadataNode("ApplicationExtensions")).appendChild(app);
        }
        // setFromTree applies the edited tree to the metadata passed to IIOImage.
        meta.setFromTree(format, root);
        return new IIOImage(image, null, meta);
    }
}
