/*
 * Fragment base whose view height is the content bar height dimension, truncated to an int.
 */
package unnamed;

public abstract class ContentBarView extends BaseFragment {

    @Override
    public final int getViewHeight() {
        return (int)this.getResources().getDimension(com.pop.messenger.R.dimen.content_bar_height);
    }

}
