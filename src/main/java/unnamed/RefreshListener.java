package unnamed;

import android.widget.ListView;

import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the inbox down asks the server for new messages; the inbox ends the refresh when it
 * hears back (2006).
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final CoreInboxFragment fragment;

    public RefreshListener(CoreInboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        InboxManager.getInstance().requestCommunicationsWhenFree();
    }
}
