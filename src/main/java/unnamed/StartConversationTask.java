/*
 * Runnable that, when run, dispatches its stored intent through the event hub under the
 * StartUnaddressedConversation key.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.mango.fragments.FullPopFullScreenFragment;
import com.galvidex.mango.hubs.CEventHub;

public class StartConversationTask implements Runnable {

	final FullPopFullScreenFragment fragment;
	final Intent intent;

	public StartConversationTask(FullPopFullScreenFragment fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public void run() {
		CEventHub.HUB.dispatch(intent, "StartUnaddressedConversation");
	}

}
