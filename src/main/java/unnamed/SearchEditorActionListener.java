package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final ToolsAreaImageSearchFragment fragment;

	public SearchEditorActionListener(ToolsAreaImageSearchFragment toolsAreaImageSearchFragment) {
		this.fragment = toolsAreaImageSearchFragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only action id 3 submits and is consumed; other actions return false so default editor
		// handling runs.
		if (actionId != 3) {
			return false;
		}
		ToolsAreaImageSearchFragment.submitSearch(this.fragment);
		return true;
	}
}
