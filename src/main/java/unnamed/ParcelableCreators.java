package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class to help assist with the {@link android.os.Parcelable.Creator} interface.
 */
public class ParcelableCreators {

    /**
     * Wraps the given creator in a {@link android.os.Parcelable.Creator}.
     * @param creator the {@link ParcelableCreator} to convert to an actual {@link android.os.Parcelable.Creator}
     * @return a Creator instance backed by the provided instance
     */
    public static <T> Parcelable.Creator<T> toParcelableCreator(final ParcelableCreator<T> creator) {
        // Validation runs only on API 13 (HONEYCOMB_MR2) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            ParcelableCompat.validate(creator);
        }
        return new WrappedCreator<T>(creator);
    }

    /**
     * Adapts a ParcelableCreator to the platform Parcelable.Creator interface.
     */
    static class WrappedCreator<T> implements Parcelable.Creator<T> {
        final ParcelableCreator<T> delegate;

        public WrappedCreator(final ParcelableCreator<T> creator) {
            this.delegate = creator;
        }

        public T createFromParcel(final Parcel parcel) {
            // Parcelable.Creator gives no class loader here, so null is passed to the delegate.
            return delegate.createFromParcel(parcel, null);
        }

        public T[] newArray(final int size) {
            return delegate.newArray(size);
        }
    }

}
