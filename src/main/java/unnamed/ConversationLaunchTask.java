/*
 * Runnable that, when run, reads the screen's current intent and passes it, with the screen's
 * thread id, recipient and special-conversation flag, to the handler.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ConversationLaunchTask implements Runnable
{
	final CoreConversationScreen screen;

	final ConversationIntentHandler handler;

	public ConversationLaunchTask(CoreConversationScreen screen, ConversationIntentHandler handler)
	{
		this.screen = screen;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		Intent intent = screen.getIntent();
		handler.handleIntent(intent, screen.threadId, screen.recipient, screen.hasSpecialConversation());
	}
}
