package unnamed;

/**
 * The server's status for one address of a contact: the address as name, its network status, a
 * message (error or picture url), an extra text (username) and a code (the kind of address: 0
 * phone number, 1 email, 2 user id). They sort by address.
 */
public class StatusResult implements Comparable<StatusResult> {
    protected String name;
    private final int status;
    private String message;
    private String extra;
    private final int code;

    public StatusResult(String name, int status, String message, String extra, int code) {
        this.name = name;
        this.status = status;
        this.message = message;
        this.extra = extra;
        this.code = code;
    }

    public StatusResult(String name, int status, String message, int code) {
        this(name, status, message, null, code);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getValue() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** By address, in the order ContactFactory.compareEntries walks sent and returned contacts. */
    @Override
    public int compareTo(StatusResult other) {
        return getAddress().compareTo(other.getAddress());
    }
}
