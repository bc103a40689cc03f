/*
 * A Parcelable.Creator that rebuilds StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem
 * objects from a Parcel and creates arrays of them. The Object-typed interface methods only
 * delegate to the typed helpers below.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.StaggeredGridLayoutManager;

public final class SavedStateCreator implements Parcelable.Creator {

    @Override

    public final Object createFromParcel(Parcel parcel) {

        StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem savedState = createSavedState(parcel);

        return savedState;

    }

    

    @Override

    public final Object[] newArray(int i) {

        StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem[] savedStateArray = newSavedStateArray(i);

        return savedStateArray;

    }



    public StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem createSavedState(Parcel parcel) {

        // The FullSpanItem constructor reads its own fields, so the parcel must be positioned
        // where such an item was written.
        return new StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem(parcel);

    }



    public StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem [] newSavedStateArray(int i) {

        // Every element starts as null, and the caller fills the array.
        return new StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem[i];

    }

}
