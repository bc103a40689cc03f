/*
 * Adapts a RecyclerView to ChildHelper.Callback so ChildHelper can manage its children. Each call
 * forwards to the RecyclerView. Adding and removing are paired with RecyclerView's child attached
 * and detached notifications, while attach and detach from parent send none.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerChildHelper implements ChildHelper.Callback {

    final RecyclerView recyclerView;



    public RecyclerChildHelper(RecyclerView recyclerView) {

        this.recyclerView = recyclerView;

    }



    @Override

    public int getChildCount() {

        return this.recyclerView.getChildCount();

    }



    @Override

    public void addView(View child, int index) {

        this.recyclerView.addView(child, index);

        // The notification follows addView, so the child is already in the hierarchy when it is
        // reported.
        RecyclerView.dispatchChildAttached(this.recyclerView, child);

    }



    @Override

    public int indexOfChild(View view) {

        return this.recyclerView.indexOfChild(view);

    }



    @Override

    public void removeViewAt(int index) {

        View child = this.recyclerView.getChildAt(index);

        // getChildAt returns null for an index out of range, so no notification is sent.
        // removeViewAt is still called in that case.
        if (child != null) {

            // This is sent before removal, while the child can still be found at its index.
            RecyclerView.dispatchChildDetached(this.recyclerView, child);

        }

        this.recyclerView.removeViewAt(index);

    }



    @Override

    public View getChildAt(int offset) {

        return this.recyclerView.getChildAt(offset);

    }



    @Override

    public void removeAllViews() {

        // The count is taken once, so every current child is reported detached before any is
        // removed.
        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            RecyclerView.dispatchChildDetached(this.recyclerView, getChildAt(i));

        }

        this.recyclerView.removeAllViews();

    }



    @Override

    public RecyclerView.ViewHolder getChildViewHolder(View view) {

        // The holder is looked up through RecyclerView's static helper, not through this
        // recyclerView.
        return RecyclerView.getChildViewHolderInt(view);

    }



    @Override

    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams layoutParams) {

        RecyclerView.attachViewToParent(this.recyclerView, child, index, layoutParams);

    }



    @Override

    public void detachViewFromParent(int offset) {

        RecyclerView.detachViewFromParent(this.recyclerView, offset);

    }

}
