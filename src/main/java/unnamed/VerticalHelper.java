/*
 * Maps the orientation helper's start, end, size and offset queries onto the vertical axis of a
 * RecyclerView layout manager. It uses tops, bottoms, heights, top and bottom padding and vertical
 * child offsets, with widths for the cross axis.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class VerticalHelper extends unnamed.OrientationHelper
{
    VerticalHelper(RecyclerView.LayoutManager layoutManager)
    {
        super(layoutManager);
    }

    @Override
    public int getEndAfterPadding()
    {
        // Example: height 1000 with bottom padding 30 gives 970.
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public int getEnd()
    {
        return layoutManager.getHeight();
    }

    @Override
    public void offsetChildren(int offset)
    {
        layoutManager.offsetChildrenVertical(offset);
    }

    @Override
    public int getStartAfterPadding()
    {
        return layoutManager.getPaddingTop();
    }

    @Override
    public int getDecoratedMeasurement(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Decorated height plus the top and bottom margins: the full space an item takes along the
        // vertical axis.
        return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public int getDecoratedMeasurementInOther(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Cross-axis size: the decorated width plus the left and right margins.
        return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    @Override
    public int getDecoratedEnd(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Margins extend the edges outward: the end moves down by bottomMargin, and the start
        // below moves up by topMargin.
        return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
    }

    @Override
    public int getDecoratedStart(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        return layoutManager.getDecoratedTop(view) - params.topMargin;
    }

    @Override
    public int getTotalSpace()
    {
        // Height minus both paddings; for example, 1000 with padding 20 and 30 leaves 950.
        return (layoutManager.getHeight() - layoutManager.getPaddingTop()) - layoutManager.getPaddingBottom();
    }

    @Override
    public int getEndPadding()
    {
        return layoutManager.getPaddingBottom();
    }
}
