/*
 * Uploads a profile image as a raw JPEG body rather than a JSON body, and requires authentication.
 * The image comes from one of three sources: bytes, a file path or a stream. writeBody picks the
 * first one that is set. The response's picture URL and id are wrapped in a ProfileImageResult and
 * placed on the message.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 客户端 -- 个人头像请求
 */
public class ProfileImageUploadRequest extends ApiRequest {
	
	protected String imagePath;
	protected byte[] imageBytes;
	protected InputStream imageStream;
	
	/**
	 * Leaves all three image sources null; only the protected constructor allows subclasses to
	 * fill imageBytes or imageStream instead of a path.
	 */
	protected ProfileImageUploadRequest() {
		super(1070, "/my/uploadProfileImage");
		setAuthRequired(true);
	}
	
	public ProfileImageUploadRequest(String imagePath) {
		this();
		this.imagePath = imagePath;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	@Override
	public void writeBody(NetworkClient nwc) throws Exception {
		nwc.setHeader("x-rest-method", getHttpMethod());
		nwc.setHeader("Content-Type", "image/jpeg");
		nwc.setHeader("Content-Encoding", "binary");
		this.writeHeaders(nwc);
		
		// 优先级：字节数组 > 文件路径 > 输入流
		if(imageBytes != null) {
			nwc.writeBytes(imageBytes);
		}
		else if(!TextUtils.isEmpty(imagePath)) {
			// A missing file fails before any body bytes are written, although the headers have
			// already been set.
			if(!IoUtils.FileUtils.exists(imagePath)) {
				throw new IllegalArgumentException("File not exists: " + imagePath);
			}
			InputStream inputStream = new FileInputStream(imagePath);
			nwc.writeStream(inputStream);
		}
		else {
			nwc.writeStream(imageStream);
		}
	}
	
	@Override
	protected void handleResponse(JSONObject data, Message msg) throws JSONException {
		// error is optional because optString yields an empty string when it is absent, but a
		// missing picUrl or picId makes getString throw JSONException.
		ProfileImageResult result = new ProfileImageResult(
				data.optString("error"),
				data.getString("picUrl"),
				data.getString("picId"));
		msg.obj = result;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected JSONObject buildBody() {
		// No JSON body is built, since writeBody sends the image itself.
		return null;
	}

	@Override
	protected int getRequestType() {
		return 4;
	}

	public class ProfileImageResult extends ApiCallResult<ProfileImageUploadRequest> {

		private String pictureUrl;
		private String pictureId;
		private String error;

		public ProfileImageResult(String error, String url, String picId) {
			this.error = error;
			this.pictureUrl = url;
			this.pictureId = picId;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

	}
}
