/*
 * All three static helpers share one guard: with no children, no items, or a missing start or end
 * child they return 0. Without smooth scrolling they work in item counts. With it, they turn the
 * measurements of the start and end children into pixel estimates, and offset and range scale by
 * an average size per item.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
  Estimates scrollbar extent, offset and range from the laid out children.
 */
public class ScrollCalculator
{
    ScrollCalculator()
    {

    }

    static public int computeScrollExtent(RecyclerView.State state, OrientationHelper orientationHelper, View startChild,
            View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled)
    {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null)
        {
            return 0;
        }

        if (!smoothScrollbarEnabled)
        {
            // Inclusive span of the two children's positions; 3 and 7 give 5.
            return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        }

        // smooth scrollbar enabled. try to estimate better.
        final int extent = orientationHelper.getDecoratedMeasurement(endChild) - orientationHelper.getDecoratedMeasurementInOther
                (startChild);

        // The extent is capped at the helper's end-after-padding value.
        return Math.min(orientationHelper.getEndAfterPadding(), extent);
    }

    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientationHelper,
            View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled,
            boolean reverseLayout)
    {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null)
        {
            return 0;
        }
        // Ordering the two positions lets startChild and endChild come in either order.
        final int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        final int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        // With reverseLayout, counted from the other end of state.getItemCount(). max(0, …) keeps the count
        // non-negative.
        final int itemsBefore = reverseLayout ? Math.max(0, state.getItemCount() - maxPosition - 1) : Math.max(
                0, minPosition);

        // Without smoothing, the offset is the number of items before the visible range; for
        // example, minPosition 10 gives 10.
        if (!smoothScrollbarEnabled)
        {
            return itemsBefore;
        }

        final int laidOutArea = Math.abs(orientationHelper.getDecoratedMeasurement(endChild) - orientationHelper
                .getDecoratedMeasurementInOther(startChild));

        final int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        // Float division keeps a fractional per-item size; for example, 500 over 4 items gives
        // 125.0.
        final float avgSizePerRow = (float) laidOutArea / itemRange;

        // Items before multiplied by the average size, plus start-after-padding minus the start
        // child's measurement. With 10 items, 125.0, 16 and 40 this gives 1250 + (16 - 40) = 1226,
        // rounded to int.
        return Math.round(itemsBefore * avgSizePerRow + (orientationHelper.getStartAfterPadding() - orientationHelper
                .getDecoratedMeasurementInOther(startChild)));
    }

    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientationHelper,
            View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled)
    {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null)
        {
            return 0;
        }

        if (!smoothScrollbarEnabled)
        {
            // The range equals the item count, matching the extent and offset, which are also
            // counted in items here.
            return state.getItemCount();
        }

        // smooth scrollbar enabled. try to estimate better.
        final int laidOutArea = orientationHelper.getDecoratedMeasurement(endChild) - orientationHelper.getDecoratedMeasurementInOther(startChild);
        // Inclusive count of positions between the two children, so positions 6 and 9 give 4.
        final int laidOutRange = Math.abs(
                layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;

        // E.g. 400 over 4 positions with state.getItemCount() of 50 gives 5000; the cast truncates any
        // fraction.
        return (int) ((float) laidOutArea / laidOutRange * state.getItemCount());
    }
}
