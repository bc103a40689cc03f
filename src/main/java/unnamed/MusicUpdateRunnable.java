package unnamed;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;

/**
 * Runnable that syncs the given fragment with a song already playing on the canvas.
 */
public class MusicUpdateRunnable implements Runnable
{

	/**
	 * Holds the reference to the original Fragment to access its state and control its methods.
	 */
	final ToolsAreaMusicFragment fragment;

	public MusicUpdateRunnable(ToolsAreaMusicFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Each run refreshes the fragment given at construction, which stays referenced as long as
	 * this runnable does.
	 */
	@Override public void run()
	{
		ToolsAreaMusicFragment.requestSyncWithCanvas(fragment);
	}
}
