/*
 * Downloads a URL with GET and copies the response body either into a caller-supplied stream or
 * into a file at a given path. Every instance uses a 131072-byte copy buffer, sets retries to 1
 * and connects through ApacheHttpRequest. The public constructor passes 1026 as the connection
 * timeout.
 */
package unnamed;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadRequest extends BaseHttpRequest {

	private String url;
	private int bufferSize;
	private OutputStream outputStream;
	private boolean closeOutputOnFinish;

	private String filePath;

	protected FileDownloadRequest(String url, OutputStream outputStream,
			boolean closeOutputOnFinish, int connectionTimeout) {
		super(connectionTimeout);
		this.url = url;
		this.outputStream = outputStream;
		this.closeOutputOnFinish = closeOutputOnFinish;
		setBufferSize(131072);
		setRetries(1);
	}

	protected FileDownloadRequest(String url, String path, int connectionTimeout) {
		// The path form passes a null stream; parseStream opens the file later, once the response
		// arrives.
		this(url, null, false, connectionTimeout);

		this.filePath = path;
	}

	/**
	 * Default constructor
	 */
	public FileDownloadRequest(String url, String path) {
		this(url, path, 1026);
	}

	@Override
	protected NetworkClient createConnection() {
		return new ApacheHttpRequest();
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public String getUrlPath() {
		return url;
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}

	@Override
	protected void parseStream(InputStream inputStream, Message msg)
			throws BatchException {
		if (filePath != null) {
			try {
				File file = new File(filePath);
				File parentFile = file.getParentFile();
				// mkdirs also returns false when the directory already exists, so the request only
				// fails if the parent is still missing afterwards.
				if (!parentFile.mkdirs()) {
					if (!parentFile.exists()) {
						throw new BatchException("Unable to create file: " + filePath);
					}
				}

				// The return value is ignored; opening the FileOutputStream truncates any existing
				// file.
				file.createNewFile();
				outputStream = new FileOutputStream(file);
				// the stream is opened here, so it is closed here as well
				closeOutputOnFinish = true;
			} catch (IOException ioe) {
				throw new BatchException(ioe);
			}
		}

		// This is reached only when neither a stream nor a path was given.
		if (outputStream == null) {
			throw new IllegalStateException(
					"OutputStream or path must be specified !");
		}

		try {
			IoUtils.FileUtils.copyStream(inputStream, outputStream, bufferSize);

			// A caller-supplied stream is left open unless the caller asked for it to be closed.
			if (closeOutputOnFinish) {
				outputStream.close();
			}

			msg.obj = new FileDownloadResult();
		} catch (IOException ioe) {
			// On failure the stream is closed under the same rule; a close error is ignored so
			// that the copy's IOException is the one rethrown.
			if (closeOutputOnFinish) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
			}
			throw new BatchException(ioe);
		}
	}

	public class FileDownloadResult extends
			AbstractRequest.ApiCallResult<FileDownloadRequest> {

	}
}
