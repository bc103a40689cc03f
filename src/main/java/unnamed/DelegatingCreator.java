/*
 * Adapts a ParcelableCreator to Android's Parcelable.ClassLoaderCreator by forwarding each call;
 * the one-argument createFromParcel passes a null class loader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class DelegatingCreator<T> implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelableCreator<T> creator;

	public DelegatingCreator(ParcelableCreator<T> creator) {
		this.creator = creator;
	}

	@Override
	public T createFromParcel(Parcel parcel) {
		return this.creator.createFromParcel(parcel, null);
	}

	@Override
	public T createFromParcel(Parcel parcel, ClassLoader loader) {
		return this.creator.createFromParcel(parcel, loader);
	}

	@Override
	public T[] newArray(int size) {
		return this.creator.newArray(size);
	}
}
