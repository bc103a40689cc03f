/*
 * Submits the image search through the fragment's static submitSearch when clicked; which view was
 * clicked is ignored.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;

public class SearchButtonClickListener implements View.OnClickListener {
	final ToolsAreaImageSearchFragment fragment;

	public SearchButtonClickListener(ToolsAreaImageSearchFragment toolsAreaImageSearchFragment) {
		this.fragment = toolsAreaImageSearchFragment;
	}

	@Override
	public void onClick(View view) {
		ToolsAreaImageSearchFragment.submitSearch(this.fragment);
	}
}
