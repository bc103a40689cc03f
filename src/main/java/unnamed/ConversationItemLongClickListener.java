/*
 * Long-click listener for conversation items that does nothing except return true. That marks
 * every long click as consumed, so the adapter view handles it no further.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ConversationScreen screen;

    public ConversationItemLongClickListener(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return true;
    }
}
