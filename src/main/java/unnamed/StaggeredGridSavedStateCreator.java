/*
 * Lets the framework rebuild the layout manager's saved state from a Parcel. createFromParcel
 * hands the parcel to SavedState's own constructor, which has to read the fields in the order they
 * were written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Recreates StaggeredGridLayoutManager.SavedState from a Parcel; newArray returns an array of
 * nulls.
 */
public final class StaggeredGridSavedStateCreator implements Parcelable.Creator<StaggeredGridLayoutManager.SavedState> {

	@Override
	public StaggeredGridLayoutManager.SavedState createFromParcel(Parcel in) {
		return new StaggeredGridLayoutManager.SavedState(in);
	}

	@Override
	public StaggeredGridLayoutManager.SavedState[] newArray(int size) {
		return new StaggeredGridLayoutManager.SavedState[size];
	}
}
