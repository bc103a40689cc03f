/*
 * Holds one contact's identity and profile fields and moves it across Android Parcels. The
 * seven-argument constructor sets every field; the six-argument one fills id with -1, which
 * isMangoContact treats as not yet stored. writeToParcel and the Parcel constructor write and read
 * the same seven values in the same order, and CREATOR, through MangoContactCreator, calls that
 * constructor to rebuild instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MangoContact implements Parcelable {

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<MangoContact> CREATOR = new MangoContactCreator();

    private int id;
    private String accountId;
    private String username;
    private String firstName;
    private String lastName;
    private String photoUrl; //avatar image url
    private int state;

    public MangoContact(String accountId, String username, String firstName, String lastName, String photoUrl, int state) {

        this(-1, accountId, username, firstName, lastName, photoUrl, state);
    }

    /**
     * The arguments follow the columns of MangoContactStore.ContactColumns.
     */
    public MangoContact(int id, String accountId, String username, String firstName, String lastName, String photoUrl, int state) {

	    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(username), "Mango contact must have a userName and an accountId!");

        this.id = id;
        this.accountId = accountId;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photoUrl = photoUrl;
        this.state = state;
    }

    /**
     * Reads in the exact order writeToParcel writes, an int, five strings, then an int; changing
     * one side alone shifts every later field.
     */
    public MangoContact(Parcel in) {

        id = in.readInt();
        accountId = in.readString();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        photoUrl = in.readString();
        state = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    /** A Mango contact is addressed by its username. */
    public String getAddress() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(final String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * An id of -1 from the short constructor gives false; after setId(0) or any other non-negative
	 * id it gives true.
	 */
	public boolean isMangoContact() {
		return id > -1;
	}

	/*
	 * Get the state of this contact.
	 */
	public int getState() {
		return state;
	}

    @Override
    public int describeContents() {

        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(accountId);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoUrl);
        dest.writeInt(state);
    }
}
