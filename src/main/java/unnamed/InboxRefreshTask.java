package unnamed;

import com.galvidex.coreui.fragment.CoreInboxFragment;

public class InboxRefreshTask implements Runnable
{

	final CoreInboxFragment fragment;

	public InboxRefreshTask(CoreInboxFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		// Passes the refresh on to the fragment's static inbox helper.
		CoreInboxFragment.getInboxList(fragment);
	}

}
