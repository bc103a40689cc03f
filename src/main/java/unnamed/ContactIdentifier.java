/*
 * Models a contact handle. Subclasses supply its string value and its kind, while the base class
 * keeps a settable verified flag that starts false. Each kind in the nested enum carries a fixed
 * integer code, read through getDbType.
 */
package unnamed;

public abstract class ContactIdentifier {

    private boolean verified;

    public abstract String getValue();

    public abstract ContactIdentifierType getType();

    /** The address callers send to and look up: the same string as getValue. */
    public String getAddress() {
        return getValue();
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public enum ContactIdentifierType {

        PHONE(11),
        USER_ID(10),
        INSTAGRAM(13),
        USERNAME(14);

        private int dbType;

        ContactIdentifierType(int dbType) {
            this.dbType = dbType;
        }
        public int getDbType() {
            return dbType;
        }
    }
}
