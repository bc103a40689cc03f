/*
 * Runnable whose only job is to call the find-friends screen's reload, so that a reload can be
 * posted and run later.
 */
package unnamed;

import com.galvidex.mango.activities.registration.FindFriendsScreen;

public class FindFriendsRefreshRunnable implements Runnable {
    final FindFriendsScreen screen;

    public FindFriendsRefreshRunnable(FindFriendsScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        screen.reload();
    }
}
