/*
 * Runnable that shows the given FlickOutPager by setting its visibility to VISIBLE, for posting to
 * a handler or view.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.views.FlickOutPager;

public class FlickOutPagerShowTask implements Runnable {

    final FlickOutPager pager;

    public FlickOutPagerShowTask(FlickOutPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        pager.setVisibility(View.VISIBLE);
    }
}
