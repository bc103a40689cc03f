package unnamed;

import android.support.v4.view.PagerTabStrip;
import android.view.View;

/**
* On previous tab click listener.
*/
public class PreviousTabClickListener implements View.OnClickListener {

    /** The pager tab. */
    final PagerTabStrip strip;

    /**
     * Instantiates a new previous tab click listener.
     */
    public PreviousTabClickListener(PagerTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onClick(View v) {
        // On the first page this requests index -1, which ViewPager clamps to 0.
        strip.mPager.setCurrentItem(strip.mPager.getCurrentItem() - 1);
    }
}
