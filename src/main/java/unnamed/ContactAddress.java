/*
 * Holds a contact's value, label and detail together with a kind, stored as the one-letter code of
 * PHONE or USERNAME.
 */
package unnamed;

/**
 * Contact address.
 * 
 * This is just a kind of contact method: either phone or username; it doesn't include any kind of pictures or statuses.
 * 
 */
public class ContactAddress {

    public enum AddressType {
        
        PHONE("P"), USERNAME("U");

        private String typeString;

        private AddressType(String typeString) {
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }

        /**
         * Any string matching no code, including null, falls back to PHONE.
         */
        public static AddressType getByTypeString(String typeString) {

            for (AddressType aType : AddressType.values()) {

                if (aType.getTypeString().equals(typeString)) {
                    return aType;
                }
            }
            
            Preconditions.require(DebugFlags.enabled, "Unknown addressType");
            return PHONE;
        }
    };

    private String value;
    private String label;
    private String detail;
    /**
     * The constructors always overwrite this default through setAddressType.
     */
    private String addressType = AddressType.PHONE.getTypeString();

    public ContactAddress(String value, String label, String detail) {
        // Omitting the kind makes the address a phone entry.
        this(value, label, detail, AddressType.PHONE);
    }

    public ContactAddress(String value, String label, String detail, AddressType addressType) {
        this.value = value;
        this.label = label;
        this.detail = detail;
        setAddressType(addressType);
    }

    public String getValue() {
        return value;
    }

    /**
     * Passing null throws a NullPointerException, since the code is read from the enum.
     */
    public void setAddressType(AddressType addressType) {
        this.addressType = addressType.getTypeString();
    }

    /**
     * Returns the one-letter code, not the enum; convert it with getByTypeString.
     */
    public String getAddressType() {
        return addressType;
    }

}
