/*
 * Downloads an image from a URL into memory and decodes it into a Bitmap, through one shared
 * instance. A counter of bytes held by downloads still in progress acts as a soft gate: a new load
 * waits in one-second steps while the counter exceeds 256 KB. Each load tries the download twice
 * before it gives up with null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class HttpImageLoader extends BitmapSource
{
    private static HttpImageLoader instance = null;
    /**
     * Raised chunk by chunk during a download and lowered by that download's total when it ends,
     * so it counts only bytes still in flight.
     */
    private volatile int bufferedBytes = 0;
    private static final int MAX_IMAGE_BUFFER_SIZE = 256 * 1024; // 256kb

    private HttpImageLoader() {
	}

	public static synchronized HttpImageLoader getInstance() {
	    if (instance == null) {
	        instance = new HttpImageLoader();
	    }
	    return instance;
	}

    @Override
	public Bitmap loadByName(String url) {
        byte[] bytes;

        // The interrupt flag is restored before returning null, so callers higher up can still see
        // it.
        while (bufferedBytes > MAX_IMAGE_BUFFER_SIZE) { // 256kb
            try {
                DebugLog.debug("HTTP IMG LOADER: ", "Waiting: " + bufferedBytes + " > " + MAX_IMAGE_BUFFER_SIZE);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                DebugLog.error("HTTP IMG LOADER: ", e.getMessage());
                Thread.currentThread().interrupt();
                return null;
            }
        }

        bytes = downloadBytes(url);

        if (bytes == null) {
            DebugLog.debug("HTTP IMG LOADER: ", "Retrying download for: " + url);
            bytes = downloadBytes(url);
        }

        if (bytes != null) {
            DebugLog.debug("HTTP IMG LOADER: ", "Downloaded: " + bytes.length / 1024 + " kb for " + url);
        }

        // decodeByteArray also yields null when the bytes are not a decodable image.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
	}

    /**
     * Any I/O failure, including a bad URL, is swallowed and gives null; only the connect timeout
     * is set here.
     */
    private byte[] downloadBytes(String url) {
        byte[] bytes = null;
        int streamSize = 0;

        try {
            URL sourceUrl = new URL(url);

            URLConnection conn = sourceUrl.openConnection();
            conn.setConnectTimeout(15000); // 15s
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();

            InputStream input = conn.getInputStream();

            ByteArrayOutputStream wrappedOutputStream = new ByteArrayOutputStream();
            byte data[] = new byte[16384];
            int count;
            try {
                while ((count = input.read(data)) != -1) {
                    wrappedOutputStream.write(data, 0, count);
                    synchronized (this) {
                        bufferedBytes += count;
                    }
                    streamSize += count;
                }
            } finally {
                input.close();
            }

            bytes = wrappedOutputStream.toByteArray();
            wrappedOutputStream.close();
        } catch (MalformedURLException | SocketException e) {
        } catch (IOException e) {
        }

        DebugLog.debug("HTTP IMG LOADER: ", "Buffer size:" + bufferedBytes / 1024 + " kb");

        // streamSize holds exactly what this call added, so the counter returns to its earlier
        // level even when reading failed midway.
        synchronized (this) {
            bufferedBytes -= streamSize;
        }

        return bytes;
    }
}
