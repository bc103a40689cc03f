/*
 * Runnable that calls reloadItems(true) on the conversation screen passed to its constructor, so a
 * reload can be queued to run later.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ConversationRefreshRunnable implements Runnable
{
    final CoreConversationScreen screen;
    public ConversationRefreshRunnable(CoreConversationScreen screen)
    {
        this.screen = screen;
    }
    @Override
    public void run()
    {
        screen.reloadItems(true);

    }
}
