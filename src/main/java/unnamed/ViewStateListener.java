package unnamed;

import android.view.View;

/**
 * Called with the view concerned when it is shown, hidden or clicked, or its animation is cancelled.
 */
public interface ViewStateListener
{
    public void onViewShown( View view );

    public void onViewHidden( View view );

    public void onViewClicked( View view );

    public void onViewCancelled( View view );
}
