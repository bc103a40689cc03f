package unnamed;

import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Runnable that, when run, restarts the fragment's loader with id 8, with no arguments and the
 * fragment's loader callbacks, so it loads again.
 */
public class InboxRestartLoaderTask implements Runnable
{

	final CoreInboxFragment fragment;

	public InboxRestartLoaderTask(CoreInboxFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.getLoaderManager().restartLoader(8, null,
				CoreInboxFragment.getLoaderCallbacks(fragment));
	}

}
