/*
 * Makes a touch on an unfocused image search box select its whole text.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;

public class SearchFieldFocusListener implements View.OnTouchListener {
	final ToolsAreaImageSearchFragment fragment;

	public SearchFieldFocusListener(ToolsAreaImageSearchFragment toolsAreaImageSearchFragment) {
		this.fragment = toolsAreaImageSearchFragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This applies only before focus; once focused, touches pass through and can place the
		// cursor. For example, text "cats" is selected from 0 to 4.
		if (!ToolsAreaImageSearchFragment.getSearchBox(this.fragment).hasFocus()) {
			ToolsAreaImageSearchFragment.getSearchBox(this.fragment).setSelectAllOnFocus(true);
			ToolsAreaImageSearchFragment.getSearchBox(this.fragment).setSelection(0, ToolsAreaImageSearchFragment.getSearchBox(this.fragment).getText().length());
		}
		// Returning false leaves the touch unconsumed, so the box still gains focus.
		return false;
	}
}
