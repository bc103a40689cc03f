package unnamed;

import android.text.TextUtils;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;

/**
 * Runnable that handles a change of the canvas visibility; when the canvas is hidden and a list song is playing,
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
		// A shown canvas does nothing here; only hiding it is handled.
		if (!selected)
		{
			String query = ToolsAreaMusicFragment.getAdapter(fragment).getCurrentUrl();
			if (TextUtils.isEmpty(query))
			{
				// With no song playing in the list the source is left unchanged and nothing is reloaded.
				return;
			}

			// The source is switched before the adapter reloads.
			ToolsAreaMusicFragment.getCanvasController(fragment).setSource(PlaybackSession.PlaybackSource.MUSIC_MODULE);

			ToolsAreaMusicFragment.getAdapter(fragment).refreshItems();
		}
	}
}
