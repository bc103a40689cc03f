package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.galvidex.coreui.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Implementation of {@link android.hardware.Camera.PictureCallback} interface to save a taken picture.
 */
public class PictureSaver implements Camera.PictureCallback
{

	/**
	 * Listener that receives the path of the saved picture.
	 */
	private SavedPathListener callback;

	/**
	 * Holds the value of the camera id.
	 */
	private int cameraId;

	/**
	 * Base constructor to set the callback.
	 *
	 * @param callback The {@link PictureSaver.SavedPathListener} that will receive the path of the saved picture.
	 */
	public PictureSaver(SavedPathListener callback, int cameraId)
	{
		this.callback = callback;
		this.cameraId = cameraId;
	}

	@Override public void onPictureTaken(byte[] data, Camera camera)
	{
		// The measured time covers decoding, rotating, scaling and writing; it is logged even when
		// data is null.
		long saveTime = System.currentTimeMillis();

		// With null data nothing is saved and the listener is never called.
		if (data != null)
		{
			savePicture(data);
		}

		long timeTaken = System.currentTimeMillis() - saveTime;

		AppLogger.getLogger().info(
				"ImageManager:  time needed to save the picture: " + timeTaken + " ; image quality: 100"
		);
	}

	/**
	 * Decodes the picture, rotates it if needed, scales it to the screen width, crops it to the canvas height
	 * and saves it as JPEG.
	 *
	 * @param data The byte[] received from the camera.
	 */
	private void savePicture(byte[] data)
	{
		Bitmap highQualityBitmap = null;

		if (data != null)
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode reads the dimensions without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);

				int height = options.outHeight;
				int width = options.outWidth;

				// Width at least height counts as landscape, so square images are rotated as well.
				if (width >= height)
				{
					// If  the picture was taken in landscape mode for various devices, we rotate it accordingly
					Matrix matrix;
					matrix = new Matrix();

					// The front camera image is mirrored horizontally and rotated -90 degrees; the
					// back camera is rotated +90.
					if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						matrix.preScale(-1.0F, 1.0F);
						// Rotate the image
						matrix.preRotate(-90.0F);
					}
					else
					{
						// Rotate the image
						matrix.setRotate(90.0F);
					}

					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inPreferredConfig = MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG;

					// Create a high quality bitmap
					highQualityBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					// The rotation swaps the dimensions, so a 1600x1200 decode becomes 1200x1600.
					Bitmap returnedBitmap = Bitmap.createBitmap(highQualityBitmap, 0, 0, width, height, matrix, true);
					highQualityBitmap.recycle();
					highQualityBitmap = returnedBitmap;
				}
				else
				{
					options.inJustDecodeBounds = false;
					// This decode passes null options, so the preferred config set on the
					// landscape path does not apply here.
					highQualityBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
				}

				if (highQualityBitmap != null)
				{
					FileOutputStream fileOutputStream = null;
					boolean writeFailed = false;
					File file = MiscHelpers.CameraHelper.getPictureFile();

					try
					{
						fileOutputStream = new FileOutputStream(file);
						Class<?> appClzz = Class.forName("com.galvidex.mango.app.MangoApplication");
						// Scale the picture to the screen width
						Object appInstance = appClzz.getMethod("getInstance").invoke(null);
						Bitmap scaledBitmap = UIHelper.BitmapUtil.scaleToWidth(highQualityBitmap,
								(Integer)appClzz.getMethod("getScreenWidth").invoke(appInstance));

						int canvasHeight;

						// If the previous screen config was a placeholder only the current canvas
						// height counts; otherwise the smaller of the two is used.
						if (((ScreenConfig)appClzz.getMethod("getPreviousScreenConfig")
								.invoke(appClzz.getMethod("getInstance").invoke(null))).placeholder)
						{
							canvasHeight = ((ScreenConfig)appClzz.getMethod("getScreenConfig")
									.invoke(appClzz.getMethod("getInstance").invoke(null))).canvasHeight;
						}
						else
						{
							canvasHeight = Math.min(
									((ScreenConfig)appClzz.getMethod("getScreenConfig")
											.invoke(appClzz.getMethod("getInstance").invoke(null))).canvasHeight,
									((ScreenConfig)appClzz.getMethod("getPreviousScreenConfig")
											.invoke(appClzz.getMethod("getInstance").invoke(null))).canvasHeight
							);
						}

						// A positive diff means the scaled picture is taller than the canvas; for
						// example, 1440 against a 1200 canvas crops the bottom 240 rows.
						int diff = scaledBitmap.getHeight() - canvasHeight;

						AppLogger.getLogger().log(Level.INFO, "CameraModuleHelper: ImageManager: Scaled: " + scaledBitmap.getWidth() + " / " +
								scaledBitmap.getHeight()
						);

						if (diff > 0)
						{
							AppLogger.getLogger()
									.log(
											Level.INFO,
											"CameraModuleHelper: ImageManager: CanvasHeight / MinHeight: " + ((ScreenConfig)appClzz
													.getMethod("getScreenConfig")
													.invoke(appClzz.getMethod("getInstance").invoke(null))).canvasHeight + " / " + canvasHeight
									);

							// The crop keeps the top rows at full width.
							scaledBitmap = Bitmap.createBitmap(
									scaledBitmap,
									0,
									0,
									scaledBitmap.getWidth(),
									canvasHeight
							);
							writeFailed = !scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						}
						else
						{
							writeFailed = !scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						}
					}
					catch (IOException e)
					{
						// A write failure is logged; the listener does not receive the path.
						writeFailed = true;
						AppLogger.getLogger().log(Level.SEVERE, e);
					}
					catch (Exception e)
					{
						// Other exceptions, such as reflection failures, are rethrown unchanged
						// after the finally block has run.
						throw sneakyThrow(e);
					}
					finally
					{
						// The listener is called before the stream is closed, and on every path
						// that reached the file step unless the write failed.
						if (!writeFailed)
						{
							callback.onPictureSaved(file.toString());
						}

						if (fileOutputStream != null)
						{
							try
							{
								fileOutputStream.close();
							}
							catch (IOException e)
							{
								AppLogger.getLogger().log(Level.SEVERE, e);
							}
						}

						// Only the decoded bitmap is recycled here; the scaled or cropped copy is
						// left to the garbage collector.
						highQualityBitmap.recycle();
					}
				}
			}
			catch (OutOfMemoryError e)
			{
				// If memory runs out before the file step, the listener is never called.
				AppLogger.getLogger().log(Level.SEVERE, "ImageManager: -> OutOfMemoryError " + e);
				if (highQualityBitmap != null)
				{
					highQualityBitmap.recycle();
				}
			}
		}
	}

	public void setCameraId(int cameraId)
	{
		// Changes the mirroring applied to the next picture taken.
		this.cameraId = cameraId;
	}

	// Rethrows the given exception unchanged, without wrapping checked ones
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T)throwable;
	}

	/**
	 * Simple interface to receive the path of the saved picture.
	 */
	public interface SavedPathListener
	{
		/**
		 * Method to run after the picture saving has finished.
		 *
		 * @param path The path of the picture file.
		 */
		void onPictureSaved(String path);
	}
}
