/*
 * Click listener that captures an id, text and index when it is built and passes them to the
 * bubble item's clickListener on each click.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.views.ConversationMangoBubbleItem;

public class BubbleClickListener implements View.OnClickListener {

	final ConversationMangoBubbleItem item;
	final long id;
	final String text;
	final int index;

	public BubbleClickListener(ConversationMangoBubbleItem item, long id, String text, int index) {
		this.item = item;
		this.id = id;
		this.text = text;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Reads item.clickListener at click time, so a listener assigned to the item after
		// construction is the one called.
		item.clickListener.onResult(id, text, index);
	}
}
