/*
 * Input fragment that resizes its view with an ExpandAnimation built from the panel height and the
 * search-bar height, receiving each animated size through onSizeChanged. Showing the fragment
 * starts the animation. Hiding it cancels the animation and snaps the view back to the panel
 * height, and destroying the view also cancels it. Subclasses supply their layout params, and
 * applyLayoutHeight sets the panel height before scheduling the animation 100 ms later.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.core.app.CoreApplication;

public abstract class ResizableFragment extends CanvasInputFragment implements ExpandAnimation.SizeListener
{
    /**
     * Read once when the class loads; getDimension returns pixels as a float, and the cast
     * truncates them to whole pixels.
     */
    private static final int searchBarHeight = (int) CoreApplication.getCoreInstance().getApplicationContext().getResources().getDimension(com.pop.messenger.R.dimen.image_search_bar_height);
    private ExpandAnimation heightAnimation;

    protected void startAnimation()
    {
        int viewHeight = getViewHeight();
        // Each call replaces the stored animation, so cancelAnimation can only reach the most
        // recent one; it runs for 300 ms.
        heightAnimation = new ExpandAnimation(viewHeight, searchBarHeight, true, this);
        heightAnimation.setDuration(300);
        getView().startAnimation(heightAnimation);
    }
    
    protected void cancelAnimation()
    {
        if (heightAnimation != null) 
        {
            // Only a running animation is cancelled; an ended one, or none at all, is left alone.
            if (!heightAnimation.hasEnded())
                heightAnimation.cancel();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        cancelAnimation();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden) 
        {
            cancelAnimation();
            // After cancelling, the height is reset to the panel height through the same size
            // callback that the animation uses.
            onSizeChanged(getViewHeight(), true);
        }
        else 
        {
            startAnimation();
        }
    }
    
    @Override
    public void onSizeChanged(int size, boolean vertical)
    {
        // vertical selects height and otherwise width; requestLayout makes the new size take
        // effect.
        if (vertical) 
        {
            getView().getLayoutParams().height = size;
        }
        else 
        {
            getView().getLayoutParams().width = size;
        }
        getView().requestLayout();
    }

    @Override
    protected void setViewHeight(View view, int viewHeight, boolean animate)
    {
        // With animate true, the height includes the search bar, e.g. a 600 px panel with a 48 px
        // bar gives 648. onCreateView passes false, so the first height is the panel height alone.
        super.setViewHeight(view, animate ? viewHeight + searchBarHeight : viewHeight, animate);
    }


    protected abstract ViewGroup.LayoutParams getLayoutParams();

    protected final void applyLayoutHeight()
    {
        // Falls back to MATCH_PARENT relative-layout params when the subclass has none, then
        // replaces only the height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int viewHeight = getViewHeight();
        if (layoutParams == null)
        {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.height = viewHeight;
        setLayoutParams(layoutParams);
        // The animation starts 100 ms after the params are set, through AnimateRunnable on the
        // fragment's handler.
        handler.postDelayed(new AnimateRunnable(this), 100);
    }

    /**
     * set the new layout params
     */
    protected abstract void setLayoutParams(ViewGroup.LayoutParams layoutParams);

}
