/*
 * Click listener that opens the HandleChooseExternalAppsPopup activity for the URL of an
 * unsupported conversation item, passing it as "extra_url".
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvidex.mango.activities.HandleChooseExternalAppsPopup;
import com.galvidex.mango.views.ConversationUnsupportedItem;

public class UnsupportedItemClickListener implements View.OnClickListener {
	final ConversationUnsupportedItem view;
	final String url;

	public UnsupportedItemClickListener(ConversationUnsupportedItem view, String url) {

		this.view = view;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		// The parameter named view hides the field, so this.view means the item whose context
		// starts the activity.
		Intent intent = new Intent(this.view.getContext(), HandleChooseExternalAppsPopup.class);
		intent.putExtra("extra_url", url);
		this.view.getContext().startActivity(intent);
	}
}
