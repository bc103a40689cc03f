/*
 * Bridges adapter update operations to a RecyclerView. The position callbacks shift the view's
 * position records, and the dispatch callbacks forward each operation to the view's layout
 * manager. First-pass and second-pass dispatch both go through the same switch on the operation
 * type.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards adapter update callbacks to the wrapped RecyclerView. The offset, insert and move
 * callbacks also set mItemsAddedOrRemoved; onUpdated sets mItemsChanged instead.
 */
public class RecyclerViewUpdateListener implements AdapterHelper.UpdateCallback
{
    final RecyclerView recyclerView;

    public RecyclerViewUpdateListener(RecyclerView rv)
    {
        recyclerView = rv;
    }

    @Override
    public RecyclerView.ViewHolder findViewHolderForPosition(int position)
    {
        return recyclerView.findViewHolderForPosition(position, true);
    }

    @Override
    public void offsetPositionsForRemovingInvisible(int positionStart, int itemCount)
    {
        // Differs from the laid-out variant only in passing true as the third argument and in
        // adding itemCount to the state's deleted-invisible counter. For example, removing 3
        // invisible items after 2 earlier ones raises the counter from 2 to 5.
        recyclerView.offsetPositionRecordsForRemove(positionStart, itemCount, true);
        recyclerView.mItemsAddedOrRemoved = true;
        // Adds the removed invisible items to the layout state
        recyclerView.mState.mDeletedInvisibleItemCountSincePreviousLayout += itemCount;
    }

    @Override
    public void offsetPositionsForRemovingLaidOutOrNewView(int positionStart, int itemCount)
    {
        recyclerView.offsetPositionRecordsForRemove(positionStart, itemCount, false);
        recyclerView.mItemsAddedOrRemoved = true;
    }

    @Override
    public void onDispatchFirstPass(AdapterHelper.UpdateOp updateOp)
    {
        dispatchUpdate(updateOp);
    }

    // Forwards the operation to the layout manager according to its type
    void dispatchUpdate(AdapterHelper.UpdateOp op)
    {
        // Types 0 to 3 map to added, removed, updated and moved; any other type is ignored. For a
        // move, positionStart is passed as the source position, itemCount as the target position,
        // and 1 as the item count.
        switch (op.type)
        {
            case 0: {
                recyclerView.mLayout.onItemsAdded(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 1: {
                recyclerView.mLayout.onItemsRemoved(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 2: {
                recyclerView.mLayout.onItemsUpdated(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 3: {
                recyclerView.mLayout.onItemsMoved(recyclerView, op.positionStart, op.itemCount, 1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDispatchSecondPass(AdapterHelper.UpdateOp updateOp)
    {
        dispatchUpdate(updateOp);
    }

    @Override
    public void onInserted(int positionStart, int itemCount)
    {
        recyclerView.offsetPositionRecordsForInsert(positionStart, itemCount);
        recyclerView.mItemsAddedOrRemoved = true;
    }

    @Override
    public void onMoved(int from, int to)
    {
        // Only a source and a target position arrive here, so each move concerns a single item.
        recyclerView.offsetPositionRecordsForMove(from, to);
        recyclerView.mItemsAddedOrRemoved = true;
    }

    @Override
    public void onUpdated(int positionStart, int itemCount)
    {
        recyclerView.viewRangeUpdate(positionStart, itemCount);
        recyclerView.mItemsChanged = true;
    }
}
