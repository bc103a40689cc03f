package unnamed;

/**
 * Names of the contact_address table and the columns that a synced address updates.
 */
public final class Conversations {
    public static final String TABLE_NAME = "contact_address";
    public static final String PHONE_ID = "contact_address_id";
    public static final String DISPLAY_NAME = "e164_address";
    public static final String KEY_ADDRESS_TYPE = "address_type";

    private Conversations() {
    }
}
