package unnamed;

import android.view.View;

/**
 * Lets a container accept the view shown when it has no content.
 */
public interface EmptyViewContainer {
    /**
     * Sets the empty view to the container
     * @param emptyView The empty view to use
     */
    public void setEmptyViewInternal(View emptyView);
}
