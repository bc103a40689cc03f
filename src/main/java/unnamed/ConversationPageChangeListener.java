/*
 * Pager listener that, on each newly selected page, stops music and all media and then announces
 * the selected position as the full-screen full pop.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.galvidex.mango.activities.ConversationScreen;
import com.galvidex.mango.hubs.CEventHub;

public class ConversationPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final ConversationScreen screen;

    public ConversationPageChangeListener(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageSelected(int position) {
        // The stop events are sent before the position event, so the new page is announced only
        // after playback was told to stop.
        CEventHub.HUB.dispatch("StopMusic");
        CEventHub.HUB.dispatch("StopAllMedia");
        CEventHub.HUB.dispatch(Integer.valueOf(position), "FullPopFullScreenDisplayed");
    }
}
