package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable contact. An id above -1 marks a Mango contact.
 */
public class MangoContact implements Parcelable {

    public static final Creator<MangoContact> CREATOR = new MangoContactCreator();

    private int id;
    private String userName;
    private String accountId;
    private String displayName;
    private String avatarUrl; //avatar image url
    private String phoneNumber;
    private int type;

    public MangoContact(String userName, String accountId, String displayName, String avatarUrl, String phoneNumber, int type) {

        // id -1 marks a contact without a row id, so isMangoContact() returns false until setId
        // gives it one.
        this(-1, userName, accountId, displayName, avatarUrl, phoneNumber, type);
    }

    public MangoContact(int id, String userName, String accountId, String displayName, String avatarUrl, String phoneNumber, int type) {

	    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(userName), "Mango contact must have a userName and an accountId!");

        this.id = id;
        this.userName = userName;
        this.accountId = accountId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.phoneNumber = phoneNumber;
        this.type = type;
    }

    public MangoContact(Parcel in) {

        // Fields are read in exactly the order writeToParcel writes them. Changing one side
        // without the other misreads every field after the change.
        id = in.readInt();
        userName = in.readString();
        accountId = in.readString();
        displayName = in.readString();
        avatarUrl = in.readString();
        phoneNumber = in.readString();
        type = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(final String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isMangoContact() {
		// Any id of 0 or more counts, including one set later through setId.
		return id > -1;
	}

	/*
	 * Get the type of this contact.
	 */
	public int getType() {
		return type;
	}

    @Override
    public int describeContents() {

        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeString(accountId);
        dest.writeString(displayName);
        dest.writeString(avatarUrl);
        dest.writeString(phoneNumber);
        dest.writeInt(type);
    }
}
