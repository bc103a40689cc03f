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
    public int ȃ()
    {
        return 鷭.ܕ() - 鷭.ē();
    }

    @Override
    public int Ą()
    {
        return 鷭.ܕ();
    }

    @Override
    public void 鷭(int offset)
    {
        鷭.ć(offset);
    }

    @Override
    public int ˮ͈()
    {
        return 鷭.đ();
    }

    @Override
    public int ˮ͈(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Both vertical margins are added, so the result includes the space the margins take.
        return 鷭.ą(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public int ȃ(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // The left and right margins are added, the cross-axis counterpart of the measure above.
        return 鷭.Ą(view) + params.leftMargin + params.rightMargin;
    }

    @Override
    public int 櫯(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Only the bottom margin is added, pushing the end edge past it.
        return 鷭.岱(view) + params.bottomMargin;
    }

    @Override
    public int 鷭(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // The top margin is subtracted, moving the start edge up to include it.
        return 鷭.ć(view) - params.topMargin;
    }

    @Override
    public int ą()
    {
        // The first value minus both others; e.g. 1000 - 40 - 60 = 900.
        return (鷭.ܕ() - 鷭.đ()) - 鷭.ē();
    }

    @Override
    public int Ć()
    {
        return 鷭.ē();
    }
}
