/*
 * Singleton inbox listener that renders each new message's non-empty body as a PNG text image and
 * attaches it to the message as a text media object. The image is sized from the screen's short
 * side and stored under the download directory, with a name derived from the message's external
 * id.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galvidex.coreui.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  enum MessagePictureAdder implements InboxManager.SimpleMessageListener {

	INSTANCE;


	@Override
	public void simpleMessageAdded(SimpleMessage msg) {
		String messageBody = msg.getBody();
		if (TextUtils.isEmpty(messageBody)) {
			return;
		}

		int width = UIHelper.ScreenUtil.getShortSide();
		// Height is width divided by the golden ratio, e.g. a width of 1080 gives round(667.49) =
		// 667.
		int height = Math.round(width / 1.618034F);

		Bitmap textBitmap = MiscHelpers.TextBitmapRenderer.renderTextBitmap(width, height, messageBody,
						FontManager2.FontType.COURIER.getCodeName(), 0, -1);

		String path = generatePicturePath(msg.getExternalId());

		UIHelper.BitmapUtil.saveBitmap(textBitmap, path, Bitmap.CompressFormat.PNG, 100);

		TextMessage textMediaObject = new TextMessage(path);
		List<MediaObject> textMediaObjects = msg.getTextMediaObjects();

		// Creates the list and stores it on the message first, so the new entry ends up on the
		// message.
		if (textMediaObjects == null) {
			textMediaObjects = new ArrayList<MediaObject>();
			msg.setTextMediaObjects(textMediaObjects);
		}

		textMediaObjects.add(textMediaObject);
	}

	private static String generatePicturePath(String externalId) {
		File downDir = new File (StoragePaths.DOWNLOAD_DIR);
		if (!downDir.exists()) {
			downDir.mkdirs();
		}

		//removing unwanted character from id
		externalId = externalId.replaceAll("[^A-Za-z0-9]", "");

		String fileName = String.format("%s.png", externalId);
		return downDir.getPath() + File.separator + "._" + fileName;
	}

}
