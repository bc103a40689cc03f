package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;

/**
 * Editor action listener for the music fragment's search box.
 */
public class MusicSearchEditorActionListener implements TextView.OnEditorActionListener
{

	/**
	 * Holds the reference to the original Fragment to access its state and control its methods.
	 */
	final ToolsAreaMusicFragment fragment;

	public MusicSearchEditorActionListener(ToolsAreaMusicFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Starts the fragment's search when the search action is performed.
	 *
	 * @param v      The {@link android.widget.TextView} that received the action.
	 * @param action The code of the action that was performed.
	 * @param event  The {@link android.view.KeyEvent} object if needed.
	 * @return True if the event was consumed.
	 */
	@Override public boolean onEditorAction(TextView v, int action, KeyEvent event)
	{
		// Only the search action is consumed; any other action returns false so the default editor
		// handling still runs.
		if (action == EditorInfo.IME_ACTION_SEARCH)
		{
			// Runs the fragment's search for the current box.
			ToolsAreaMusicFragment.requestSearch(fragment);
			return true;
		}

		return false;
	}
}
