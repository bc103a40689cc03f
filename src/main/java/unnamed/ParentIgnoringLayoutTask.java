/*
 * Runnable that lays out a ParentIgnoringContainer again at its current size, without asking its
 * parent for a layout pass.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.views.ParentIgnoringContainer;

public class ParentIgnoringLayoutTask implements Runnable {

    final ParentIgnoringContainer container;

    public ParentIgnoringLayoutTask(ParentIgnoringContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        // Marks the view as needing layout, so measure does not reuse cached results.
        container.forceLayout();
        // AT_MOST with the last measured size lets the content shrink but not grow: with 300x200
        // measured, children fit within 300x200.
        container.measure(View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
    }
}
