/*
 * Bundles seven details of one contact's phone entry, keeping an old number beside the current
 * one. Fields are public and read directly, with no getters and no checks against null.
 */
package unnamed;

/**
 * Immutable value holder; every field is final and set once in the constructor.
 */
final class ContactPhoneInfo {
    public final String oldPhoneNumber;
    public final String name;
    public final String phone;
    public final boolean isPinger;
    public final String status;
    public final boolean isEnabled;
    public final String networkName;

    public ContactPhoneInfo(String oldPhoneNumber, String name, String phone, boolean isPinger, String status, boolean isEnabled, String networkName) {
        this.oldPhoneNumber = oldPhoneNumber;
        this.name = name;
        this.phone = phone;
        this.isPinger = isPinger;
        this.status = status;
        this.isEnabled = isEnabled;
        this.networkName = networkName;
    }
}
