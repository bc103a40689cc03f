/*
 * Setters for a loading view's drawable and for the labels it shows when pulled, released,
 * refreshing and last updated.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface LoadingLayout{

	void setLastUpdatedLabel(CharSequence label);
	void setLoadingDrawable(Drawable drawable);
	void setPullLabel(CharSequence pullLabel);
	void setRefreshingLabel(CharSequence refreshingLabel);
	void setReleaseLabel(CharSequence releaseLabel);
}
