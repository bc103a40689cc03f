/*
 * Base for helpers that measure and move a RecyclerView layout manager's children along one axis;
 * the factories pick the horizontal or vertical subclass. recordTotal remembers the current
 * end-after-padding position, and a later getTotalChange reports how far that position moved
 * since. Before any recordTotal, getTotalChange reports 0.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OrientationHelper {
    protected final RecyclerView.LayoutManager layoutManager;
    /**
     * Integer.MIN_VALUE marks that recordTotal has not run yet.
     */
    private int lastTotal;

    OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.lastTotal = Integer.MIN_VALUE;
        this.layoutManager = layoutManager;
    }


    public void recordTotal() {
        this.lastTotal = this.getEndAfterPadding();
    }

    public int getTotalChange() {
        // Example: a recorded 1000 and a current 1080 give 80. A real recorded end equal to
        // Integer.MIN_VALUE would be read as unrecorded.
        return Integer.MIN_VALUE == this.lastTotal ? 0 : this.getEndAfterPadding() - this.lastTotal;
    }

    public static OrientationHelper createForOrientation(RecyclerView.LayoutManager layoutManager, int orientation) {
        // 0 picks horizontal and 1 picks vertical; any other value throws
        // IllegalArgumentException.
        switch (orientation) {
            default: {
                throw new IllegalArgumentException("invalid orientation");
            }
            case 0: {
                return createHorizontal(layoutManager);
            }
            case 1: {
                return createVertical(layoutManager);
            }
        }
    }

    public static OrientationHelper createVertical(final RecyclerView.LayoutManager layoutManager) {
        return new VerticalOrientationHelper(layoutManager);
    }

    public static OrientationHelper createHorizontal(final RecyclerView.LayoutManager layoutManager) {
        return new HorizontalOrientationHelper(layoutManager);
    }

    public abstract int getDecoratedEnd(final View view);

    public abstract int getDecoratedMeasurement(final View view);

    public abstract int getDecoratedMeasurementInOther(final View view);

    public abstract int getDecoratedStart(final View view);

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getStartAfterPadding();

    public abstract int getEnd();

    public abstract int getTotalSpace();

    public abstract void offsetChildren(final int offset);
}
