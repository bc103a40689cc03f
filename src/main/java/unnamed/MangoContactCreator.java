/*
 * Rebuilds MangoContact objects for MangoContact.CREATOR: createFromParcel delegates to the Parcel
 * constructor and newArray to a plain array allocation, both through public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for MangoContact.
 */
final class MangoContactCreator implements Parcelable.Creator<MangoContact> {

	@Override
	public MangoContact createFromParcel(Parcel source) {

		return createContact(source);
	}

	@Override
	public MangoContact[] newArray(int size) {

		return newContactArray(size);
	}

	public MangoContact createContact(Parcel source) {

		return new MangoContact(source);
	}

	public MangoContact[] newContactArray(int size) {

		return new MangoContact[size];
	}
}
