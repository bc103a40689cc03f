package unnamed;

import android.view.View;

/**
 * Class used to calculate the scroll speed of a view.
 */
public class ScrollSpeedTracker
{
    private static int scaleFactor;

    private long lastTimeMillis;
    private int lastTop;
    private int lastBottom;
    private View view;

    /**
     * Reset the scroll speed tracker, in case that the view was changed.
     */
    public void reset()
    {
        // -1 marks "no previous sample". The fields start at 0, so reset must run before the first
        // getScrollSpeed for that call to return 3999.
        this.lastTimeMillis = -1;
        this.lastBottom = -1;
        this.lastTop = -1;
    }

    /**
     * Get the scrolling speed of the tracked view since the previous call, or 3999 if there is no previous sample.
     *
     * @return the scroll speed
     */
    public float getScrollSpeed()
    {
        long timeMillis = System.currentTimeMillis();
        int top = view.getTop();
        int bottom = view.getBottom();

        float result = 3999;

        if (lastBottom != -1 && lastTop != -1 && lastTimeMillis != -1)
        {
            int off = (top - lastTop);

            // We did move, calculate the speed in diff per sec
            float diff = (bottom - lastBottom + off) / 2.0f;

            // Top and bottom movement are averaged. Both moving 40 px over 20 ms gives 2000 px per
            // second before dividing by scaleFactor.
            result = diff / (timeMillis - lastTimeMillis) * 1000 / scaleFactor;
        }

        // The current sample is stored in every case, so the next call measures from here.
        lastTimeMillis = timeMillis;
        lastTop = top;
        lastBottom = bottom;

        return result;
    }
}
