/*
 * Reads the current velocity from an OverScroller passed as Object; any other type throws
 * ClassCastException.
 */
package unnamed;

import android.widget.OverScroller;

class ScrollerHelper
{
    public static float getVelocity(Object scroller)
    {
        return ( (OverScroller)scroller ).getCurrVelocity();
    }
}
