/*
 * Holds one phone-book address of a contact: ids, network status, state, label, version, the raw
 * address, the current and previous E.164 forms, and an address type. Equality goes by id alone,
 * and toString prints every field for logging.
 */
package unnamed;

public class PhoneBookAddress extends TypedMarker<PhoneBookAddress> {

	/**
	 * networkStatus has no setter, so apart from this 0 only the full constructor can set it; the
	 * other fields keep Java defaults until setters fill them.
	 */
	public PhoneBookAddress() {
		networkStatus = 0;
	}

	/**
	 * The arguments map one-to-one onto fields in their declaration order, so swapping two of the
	 * many int arguments still compiles.
	 */
	public PhoneBookAddress(int id, int contactId, int networkStatus, int state, int labelType, int version, String labelName, String rawAddress, String addressE164, String oldAddressE164, int addressType) {
		this.id = id;
		this.contactId = contactId;
		this.networkStatus = networkStatus;
		this.state = state;
		this.labelType = labelType;
		this.version = version;
		this.labelName = labelName;
		this.rawAddress = rawAddress;
		this.addressE164 = addressE164;
		this.oldAddressE164 = oldAddressE164;
		this.addressType = addressType;
	}

	private int id;
	private int contactId;
	private int networkStatus;
	private int state;
	private int labelType;
	private int version;
	private String labelName;
	private String rawAddress;
	private String addressE164;
	/**
	 * Kept separately from addressE164; setAddressE164 does not touch it, so callers set both when
	 * the number changes.
	 */
	private String oldAddressE164;
	private int addressType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRawAddress() {
		return rawAddress;
	}

	public void setRawAddress(String rawAddress) {
		this.rawAddress = rawAddress;
	}

	public String getAddressE164() {
		return addressE164;
	}

	public void setAddressE164(String number) {
		this.addressE164 = number;
	}

	public void setOldAddressE164(String oldAddressE164) {
		this.oldAddressE164 = oldAddressE164;
	}

	public String getOldAddressE164() {
		return oldAddressE164;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public int getNetworkStatus() {
		return networkStatus;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelname) {
		this.labelName = labelname;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactid) {
		this.contactId = contactid;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addrType) {
		this.addressType = addrType;
	}

	/**
	 * Two addresses are equal when their ids match, whatever their other fields hold. A
	 * non-PhoneBookAddress argument falls back to the superclass equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneBookAddress)) {
			return super.equals(o);
		}

		PhoneBookAddress address = (PhoneBookAddress) o;

		return this.id == address.id;
	}

	@Override
	public String toString() {
		// Prints every field, with string values in single quotes, for use in log output.
		return "ContactAddress{" +
				"id=" + id +
				", contactId=" + contactId +
				", networkStatus=" + networkStatus +
				", state=" + state +
				", labelType=" + labelType +
				", version=" + version +
				", labelName='" + labelName + '\'' +
				", rawAddress='" + rawAddress + '\'' +
				", addressE164='" + addressE164 + '\'' +
				", oldAddressE164='" + oldAddressE164 + '\'' +
				", addressType='" + addressType + '\'' +
				'}';
	}
}
