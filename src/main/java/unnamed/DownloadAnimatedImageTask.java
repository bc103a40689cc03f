package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class DownloadAnimatedImageTask extends AsyncTask<Void, Void, String>
{
	private String url;
	private DownloadCallback callback;

	public DownloadAnimatedImageTask(String url, DownloadCallback callback)
	{
		this.callback = callback;
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	@Override protected String doInBackground(Void... params)
	{
		return downloadFile(params);
	}

	@Override protected void onPostExecute(String fileName)
	{
		onDownloadResult(fileName);
	}

	/**
	 * Downloads the animated image and saves it locally where it can be accessed later.
	 *
	 * @return The full file path of the downloaded file, or null if the download failed.
	 */
	protected String downloadFile(Void... params)
	{
		String downloadFilename = MiscHelpers.TempFileHelper.getDownloadFilePath(
				url, "animated_images", true
		);

		File downloadedFile = new File(downloadFilename);

		// A file already on disk is returned without any network request.
		if (downloadedFile.exists())
		{
			AppLogger.getLogger().info("DownloadAndSetAnimatedImageTask: already have the file. Returning...");
			return downloadedFile.getPath();
		}

		// Delete the oldest files when there are too many
		File f = downloadedFile.getParentFile();

		// Pruning starts only when the folder holds more than 15 files.
		if (f.listFiles().length > 15)
		{
			File[] files = f.listFiles();

			// The first entries after this sort are the ones deleted, so the comparator's order
			// decides which files go.
			Arrays.sort(files, new FileAgeComparator(this));

			int additionCount = 0;
			// Deletes down to 10 files, leaving room for 5 more; for example, 18 files gives 18 -
			// 15 + 5 = 8 deletions.
			int number = files.length - 15 + 5;

			for (int i = 0; i < number; i++)
			{
				if (files[i].delete())
				{
					additionCount += 1;
				}
			}
			AppLogger.getLogger()
				.info("DownloadAndSetAnimatedImageTask: deleted files to make room. Count: " + number + ", successful: " +
					additionCount);
		}

		FileDownloadRequest request = new FileDownloadRequest(url, downloadFilename);

		// Success needs both a non-error result and the file actually existing afterwards.
		if (!MessageUtils.isError(request.execute()) && downloadedFile.exists())
		{
			return downloadedFile.getPath();
		}

		return null;
	}

	/**
	 * Handles the download result and invokes the callback accordingly.
	 *
	 * @param filename The filename of the downloaded file.
	 */
	protected void onDownloadResult(String filename)
	{
		// A cancelled task reports failure even if the file was downloaded.
		if (TextUtils.isEmpty(filename) || isCancelled())
		{
			callback.onFailure();
		}
		else
		{
			callback.onSuccess(filename);
		}
	}

	public interface DownloadCallback
	{
		void onSuccess(String filename);

		void onFailure();
	}
}
