/*
 * Base fragment with a fixed view-creation sequence: onCreateView creates the Handler, asks the
 * subclass for its content view and applies the subclass height, in that order. Because
 * onCreateView is final, subclasses customize through initHandler, createContentView,
 * getViewHeight and setViewHeight.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFragment extends Fragment
{
    protected Handler handler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The handler exists before createContentView runs, so subclass code called during
        // inflation can already post to it.
        initHandler();
        View view = createContentView(inflater);
        int viewHeight = getViewHeight();
        setViewHeight(view, viewHeight, false);
        return view;
    }
    
    protected void initHandler()
    {
        handler = new Handler();
    }
    
    protected void setViewHeight(View view, int viewHeight, boolean animate)
    {
        // The cast requires FrameLayout params or none. With none, MATCH_PARENT frame params are
        // created and only their height is replaced; animate is not used here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null)
        {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        layoutParams.height = viewHeight;
        view.setLayoutParams(layoutParams);
    }

    protected abstract View createContentView(LayoutInflater inflater);
    protected abstract int getViewHeight();
}
