package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards adapter update callbacks to the wrapped RecyclerView. The offset, insert and move
 * callbacks also set Ć; onUpdated sets ć instead.
 */
public class RecyclerViewUpdateListener implements AdapterHelper.UpdateCallback
{
    final RecyclerView recyclerView;

    public RecyclerViewUpdateListener(RecyclerView rv)
    {
        recyclerView = rv;
    }

    @Override
    public RecyclerView.AuX findViewHolderForPosition(int position)
    {
        return recyclerView.鷭(position, true);
    }

    @Override
    public void offsetPositionsForRemovingInvisible(int positionStart, int itemCount)
    {
        recyclerView.鷭(positionStart, itemCount, true);
        // Set after the offset, as in every offset, insert and move callback here.
        recyclerView.Ć = true;
        // Adds the removed invisible items to the layout state
        RecyclerView.u2eeu34d.鷭(recyclerView.ą, itemCount);
    }

    @Override
    public void offsetPositionsForRemovingLaidOutOrNewView(int positionStart, int itemCount)
    {
        recyclerView.鷭(positionStart, itemCount, false);
        recyclerView.Ć = true;
    }

    @Override
    public void onDispatchFirstPass(AdapterHelper.UpdateOp updateOp)
    {
        // The first and second pass are dispatched identically.
        dispatchUpdate(updateOp);
    }

    // Forwards the operation to the layout manager according to its type
    void dispatchUpdate(AdapterHelper.UpdateOp op)
    {
        // Only types 0 to 3 are forwarded; any other type is ignored without error.
        switch (op.type)
        {
            case 0: {
                RecyclerView.ȃ(recyclerView).鷭(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 1: {
                RecyclerView.ȃ(recyclerView).櫯(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 2: {
                RecyclerView.ȃ(recyclerView).ˮ͈(recyclerView, op.positionStart, op.itemCount);
                break;
            }
            case 3: {
                RecyclerView.ȃ(recyclerView).鷭(recyclerView, op.positionStart, op.itemCount, 1);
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
        recyclerView.ą(positionStart, itemCount);
        recyclerView.Ć = true;
    }

    @Override
    public void onMoved(int from, int to)
    {
        recyclerView.Ą(from, to);
        recyclerView.Ć = true;
    }

    @Override
    public void onUpdated(int positionStart, int itemCount)
    {
        recyclerView.Ć(positionStart, itemCount);
        recyclerView.ć = true;
    }
}
