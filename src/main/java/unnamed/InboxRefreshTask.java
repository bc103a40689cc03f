/*
 * Runnable that, when run, tells the given fragment's inbox list that its refresh has finished.
 */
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
		// Ends the pull-to-refresh started by RefreshListener.
		CoreInboxFragment.getInboxList(fragment).onRefreshComplete();
	}

}
