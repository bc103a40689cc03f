package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.views.layers.LayerVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Builds argument lists for a bundled ffmpeg executable and runs it. extractFrame falls back to
 * MediaMetadataRetriever when ffmpeg yields no image.
 */
public class FfmpegHelper {

	/**
	 * Encapsulates all the parameters for the ffmpeg command - getting the command
	 * line arguments.
	 *
	 */
	public static abstract class FfmpegCommand {

		/**
		 * Builds the argument list for the ffmpeg command.
		 * 
		 * @param executablePath The full path to the ffmpeg executable.
		 * @return argument vector for the ffmpeg command
		 */
		public List<String> buildArguments(String executablePath) {
			// The executable path must stay argv[0], so subclasses call super first and append
			// their options after it.
			List<String> list = new LinkedList<String>();

			list.add(executablePath);

			return list;
		}

	}

	/**
	 * A command for extracting a single frame from a video file.
	 *
	 */
	public static class FrameExtractCommand extends FfmpegCommand {

		private static final byte[] DECODE_TABLE = new byte[0];

		private final String outputPath;
		private final int frameIndex;
		private final String inputPath;

		public FrameExtractCommand(String inputPath, int frameIndex,
				String outputPath) {
			this.inputPath = inputPath;
			this.frameIndex = frameIndex;
			this.outputPath = outputPath;
		}

		@Override
		public List<String> buildArguments(String executablePath) {

			List<String> list = super.buildArguments(executablePath);

			// input
			list.add("-i");
			list.add(inputPath);

			// frame count
			list.add("-vframes");
			list.add(decode(0, 0, 0));

			// select the frame by index
			list.add("-vf");
			// n is the zero-based frame index. gte(n,k) passes every frame from k on, and the
			// -vframes limit then cuts the output, so writing starts at frame k. For example,
			// frameIndex 30 gives select='gte(n\,30)'. The comma is escaped because a bare comma
			// separates filters in a filtergraph.
			list.add(String.format("select='gte(n\\,%d)'", frameIndex));

			// output format
			list.add("-f");
			// image2 selects the image muxer explicitly instead of relying on the output file
			// extension.
			list.add("image2");

			// overwrite
			list.add("-y");

			// output file path
			list.add(outputPath);

			return list;
		}

		// rebuilds an encoded string argument
		private static String decode(int length, int index, int offset) {
			byte[] table = FrameExtractCommand.DECODE_TABLE;
			int position = 0;
			int value = offset + 49;
			int size = length + 1;
			byte[] out = new byte[size];
			if (table == null) {
				value = size + index++;
			}
			while (true) {
				out[position] = (byte) value;
				if (++position >= size) {
					return new String(out, 0);
				}
				byte delta = table[index];
				index++;
				value += delta;
			}
		}

	}

	/**
	 * Re-encodes a video as H.264, optionally rotating and flipping it. It overlays the image at
	 * logoPath, scaled to the given rectangle, and crops the result to that rectangle.
	 */
	public static class OverlayCommand extends FfmpegCommand {

		private String inputPath;
		private String logoPath;
		private String outputPath;
		private int overlayWidth;
		private int overlayHeight;
		private int overlayLeft;
		private int overlayTop;
		private boolean removeAudio;
		private final boolean flipHorizontal;
		private boolean flipVertical;
		private LayerVideo.SourceType sourceType;

		public OverlayCommand(String inputPath, String logoPath, Rect position,
				boolean removeAudio, String outputPath, boolean flipHorizontal,
				boolean flipVertical,
				LayerVideo.SourceType sourceType) {

			this.inputPath = inputPath;
			this.logoPath = logoPath;
			// Only the rectangle's size and top-left corner are kept; width() is right - left.
			this.overlayWidth = position.width();
			this.overlayHeight = position.height();
			this.overlayLeft = position.left;
			this.overlayTop = position.top;
			this.removeAudio = removeAudio;
			this.outputPath = outputPath;
			this.flipHorizontal = flipHorizontal;
			this.flipVertical = flipVertical;
			this.sourceType = sourceType;
		}

		@Override
		public List<String> buildArguments(String executablePath) {

			List<String> list = super.buildArguments(executablePath);

			// input
			list.add("-i");
			list.add(inputPath);

			// output video stream
			list.add("-c:v");
			list.add("libx264");
			list.add("-preset");
			list.add("veryfast");
			list.add("-crf");
			// A lower CRF means higher quality and larger files, and 18 sits near the high-quality
			// end of x264's 0-51 scale. -r 25 resamples the output to 25 fps.
			list.add("18");
			list.add("-r");
			list.add("25");

			// complex filter
			list.add("-filter_complex");
			// Each stage either applies its filter or passes frames through with copy, so the
			// labels always connect. Camera input is rotated by PI/2 with width and height
			// swapped, so 1280x720 becomes 720x1280. A rectangle at left 100, top 50, size 640x480
			// draws the logo at 100:50 and ends with crop=640:480:100:50.
			boolean rotate = sourceType == LayerVideo.SourceType.CAMERA; // rotate
																			// if
																			// camera.
			list.add(new StringBuilder()
					.append("copy [in]; ")
					.append("movie=")
					.append(logoPath)
					.append(" [logo]; ")
					.append("[in]")
					.append(rotate ? "rotate='PI/2:ow=ih:oh=iw'" : "copy")
					.append("[rotated]; ")

					.append("[rotated] ")
					.append(flipVertical ? "vflip" : "copy")
					.append("[flippedy]; ")

					.append("[flippedy] ")
					.append(flipHorizontal ? "hflip" : "copy")
					.append(" [flippedx]; ")

					.append("[logo]")
					.append("scale=")
					.append(overlayWidth)
					.append(":")
					.append(overlayHeight)
					.append(" [logo_scaled]; ")

					.append("[flippedx][logo_scaled]")
					.append(" overlay=")
					.append(overlayLeft)
					.append(":")
					.append(overlayTop)
					.append(", ")

					.append(String.format("crop=%d:%d:%d:%d", overlayWidth,
							overlayHeight, overlayLeft, overlayTop)).toString());

			// output audio stream

			if (removeAudio) {
				// -an drops all audio. The else branch copies audio unchanged, so its codec must
				// suit the output container.
				list.add("-an");
			} else {
				list.add("-c:a");
				list.add("copy");
			}

			// overwrite
			list.add("-y");

			// output file path
			list.add(outputPath);

			return list;
		}
	}

	/**
	 * Thrown when ffmpeg process exits with non-zero code.
	 *
	 */
	public static class FfmpegExitException extends Throwable {

		/**
		 * Extends Throwable, not Exception, so catch (Exception) does not catch it.
		 */
		public FfmpegExitException(int exit) {
			super("abnormal ffmpeg process exit: " + exit);
		}

	}

	/**
	 * Runs a ffmpeg command providing it a suitable executable from the assets -
	 * this method picks the PIE or the non-PIE build depending on the API level,
	 * copies it to the application cache dir (unless it is already there) and
	 * then runs ffmpeg with the parameters suplied in the command.
	 * 
	 * @throws FfmpegExitException if ffmpeg exits with a non-zero code
	 */
	public static void runFfmpeg(Context context, FfmpegCommand command)
			throws IOException, InterruptedException, FfmpegExitException {

		// TODO: error handling (not enough storage space, could not create
		// file, etc)

		String ffmpegPath = context.getCacheDir() + "/ffmpeg";
		// Resolves to asset ffmpeg/ffmpeg_pie or ffmpeg/ffmpeg_nopie.
		String assetsFolder = "ffmpeg";

		String abi = "ffmpeg";

		// From API 20 up the PIE build is used, because Android 5.0 and later refuse to run
		// non-PIE executables.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			abi = abi + "_pie";
		}
		else {
			abi = abi + "_nopie";
		}

		String assetsName = assetsFolder + "/" + abi;

		long extractStartTime = System.currentTimeMillis();

		/*
		 * Extract the ffmpeg executable from the assets unless it is already present.
		 */
		File ffmpegFile = new File(ffmpegPath);
		// Extraction happens only when the cached file is absent; clearing the app cache forces it
		// again.
		if (!ffmpegFile.exists()) {
			File tmpFile = new File(ffmpegPath + ".tmp");
			InputStream fis = context.getAssets().open(assetsName);
			try {
				FileOutputStream fos = new FileOutputStream(tmpFile);
				try {
					copyStream(fis, fos);
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
			// Without the execute bit, starting the process fails with an IOException.
			if (!tmpFile.setExecutable(true) || !tmpFile.renameTo(ffmpegFile)) {
				tmpFile.delete();
				throw new IOException("could not install ffmpeg executable");
			}
		}

		Log.i("## FFMPEG ##", "executable extracted: "
				+ (System.currentTimeMillis() - extractStartTime));

		/*
		 * Run ffmpeg and wait for its termination.
		 */
		long runStartTime = System.currentTimeMillis();

		List<String> commandArgs = command.buildArguments(ffmpegPath);

		String commandStr = "";
		for (String s : commandArgs) {
			commandStr += s + " ";
		}
		Log.i("## FFMPEG ##", "ffmpeg command: " + commandStr);

		// Merging stderr into stdout lets one reader drain everything ffmpeg logs. Otherwise a
		// full stderr pipe could block ffmpeg, and waitFor would never return.
		ProcessBuilder pb = new ProcessBuilder(commandArgs)
				.redirectErrorStream(true);
		Process process = pb.start();
		int ret;
		try {
			// Reads until ffmpeg closes its output, which means draining must finish before
			// waitFor is called.
			copyStream(process.getInputStream(), System.out);
			ret = process.waitFor();
		} finally {
			process.destroy();
		}

		Log.i("## FFMPEG ##", "VIDEO INFO - processed: "
				+ (System.currentTimeMillis() - runStartTime));

		if (ret != 0) {
			throw new FfmpegExitException(ret);
		}

	}

	/**
	 * Writes frame frameNumber to imagePath and returns it decoded. On any failure it uses the
	 * sync frame nearest the start instead, ignores frameNumber, and saves that frame as JPEG to
	 * imagePath. Returns null if both paths fail.
	 */
	public static Bitmap extractFrame(int frameNumber, String videoPath, String imagePath) {

		Bitmap bitmap = null;

		/**
		 * Use ffmpeg.
		 */
		// this call can throw; failures are logged and the fallback below is used.
		try {
			runFfmpeg(PingerApplication.getInstance(), new FfmpegHelper.FrameExtractCommand(videoPath, frameNumber, imagePath));
			// decodeFile returns null for a missing or undecodable image, which also triggers the
			// fallback.
			bitmap = BitmapFactory.decodeFile(imagePath);
		} catch (Throwable t) {
			AppLogger.getLogger().log(Level.SEVERE, t);
		}

		/**
		 * If that call failed, then use MediaMetadataRetriever.
		 */
		if (bitmap == null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				// fall back to the sync frame closest to the start of the video
				retriever.setDataSource(videoPath);
				bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				UIHelper.BitmapUtil.saveJpeg(bitmap, imagePath);
			} catch (IllegalArgumentException e) {
				AppLogger.getLogger().log(Level.SEVERE, e);
			} catch (RuntimeException e) {
				AppLogger.getLogger().log(Level.SEVERE, e);
			} finally {
				try {
					// Runs on every path so the retriever's native resources are freed; release
					// itself may throw, so that is only logged.
					retriever.release();
				} catch(RuntimeException | java.io.IOException e) {
					AppLogger.getLogger().log(Level.SEVERE, e);
				}
			}
		}

		return bitmap;
	}

	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// 128 * 1024 = 131072-byte buffer.
		copyStreamBuffered(input, output, 128 * 1024);
	}

	private static void copyStreamBuffered(InputStream input,
			OutputStream output, int size) throws IOException {
		byte[] buffer = new byte[size];
		int length;
		// read returns -1 only at end of stream. Neither stream is closed here; the caller owns
		// both.
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
	}

}
