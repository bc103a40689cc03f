package unnamed;

import android.text.TextUtils;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;

/**
 * Runnable that handles a change of the music selection; when music is deselected and a query is present,
 * the music module is set as source and the adapter is reloaded.
 */
public class MusicSelectionRunnable implements Runnable
{

	/**
	 * Holds the reference to the original Fragment to access its state and control its methods.
	 */
	final ToolsAreaMusicFragment fragment;
	/**
	 * A null value would throw on unboxing in run().
	 */
	final Boolean selected;

	public MusicSelectionRunnable(ToolsAreaMusicFragment fragment, Boolean selected)
	{
		this.fragment = fragment;
		this.selected = selected;
	}

	@Override public void run()
	{
		// Selecting music does nothing here; only a deselection is handled.
		if (!selected)
		{
			String query = ToolsAreaMusicFragment.getAdapter(fragment).getQuery();
			if (TextUtils.isEmpty(query))
			{
				// With a null or empty query the source is left unchanged and nothing is reloaded.
				return;
			}

			// The source is switched before the adapter reloads.
			ToolsAreaMusicFragment.getCanvasController(fragment).setSource(PlaybackSession.PlaybackSource.MUSIC_MODULE);

			ToolsAreaMusicFragment.getAdapter(fragment).reload();
		}
	}
}
