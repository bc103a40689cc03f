/*
 * When the reactive image finishes loading, posts a SetupMessageSizeTask built from this listener
 * to the item's handler, so that task runs on the handler's thread only after the image has
 * loaded.
 */
package unnamed;

import com.galvidex.coreui.view.ReactiveImageView;
import com.galvidex.mango.views.ConversationSmtpLightTextItem;

public class ReactiveImageListener implements ReactiveImageView.ImageLoadedListener {

	final ConversationSmtpLightTextItem item;

	public ReactiveImageListener(ConversationSmtpLightTextItem item) {
		this.item = item;
	}

	@Override
	public void onImageLoaded() {
		item.getHandler().post(new SetupMessageSizeTask(this));
	}
}
