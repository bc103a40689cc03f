/*
 * Runnable that calls the find-friends screen's sync when run, so that the sync can be scheduled
 * rather than called directly.
 */
package unnamed;

import com.galvidex.mango.activities.registration.FindFriendsScreen;

public class FindFriendsSyncRunnable implements Runnable {
    final FindFriendsScreen screen;

    public FindFriendsSyncRunnable(FindFriendsScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        screen.sync();
    }
}
