/*
 * Makes a touch on an unfocused music search box select all of its text.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;

public class MusicFieldFocusListener implements View.OnTouchListener {
	final ToolsAreaMusicFragment fragment;

	public MusicFieldFocusListener(ToolsAreaMusicFragment toolsAreaMusicFragment) {
		this.fragment = toolsAreaMusicFragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This runs only while the box lacks focus, so later touches can place the cursor; text
		// "jazz" is selected from 0 to 4.
		if (!ToolsAreaMusicFragment.getSearchBox(this.fragment).hasFocus()) {
			ToolsAreaMusicFragment.getSearchBox(this.fragment).setSelectAllOnFocus(true);
			ToolsAreaMusicFragment.getSearchBox(this.fragment).setSelection(0, ToolsAreaMusicFragment.getSearchBox(this.fragment).getText().length());
		}
		// Returning false leaves the touch unconsumed, so the box still takes focus normally.
		return false;
	}
}
