/*
 * Runnable that hides the given FlickOutPager by setting its visibility to GONE, for posting to a
 * handler or view.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.views.FlickOutPager;

public class FlickOutPagerHideTask implements Runnable {

    final FlickOutPager pager;

    public FlickOutPagerHideTask(FlickOutPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        pager.setVisibility(View.GONE);
    }
}
