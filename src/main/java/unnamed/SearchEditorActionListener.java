package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final ToolsAreaImageSearchFragment fragment;

	public SearchEditorActionListener(ToolsAreaImageSearchFragment toolsAreaImageSearchFragment) {
		this.fragment = toolsAreaImageSearchFragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the search action submits and is consumed; other actions return false so default
		// editor handling runs.
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}
		ToolsAreaImageSearchFragment.submitSearch(this.fragment);
		return true;
	}
}
