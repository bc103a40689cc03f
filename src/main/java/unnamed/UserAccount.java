package unnamed;

/**
 * The server account behind the session: its user id and pin, whether it is a real (addressable)
 * account, whether a password is set, and when its credentials were last validated.
 */
public class UserAccount {
    private final String userId;
    private final String pin;
    private final boolean realAccount;
    private long validationTimestamp;
    private boolean validated;
    private boolean hasPassword;

    public UserAccount(String userId, String pin, boolean realAccount, long validationTimestamp, boolean validated) {
        this.userId = userId;
        this.pin = pin;
        this.realAccount = realAccount;
        this.validationTimestamp = validationTimestamp;
        this.validated = validated;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The numeric form of the user id; 0 while there is none or it is not a number.
     */
    public long getId() {
        try {
            return userId == null ? 0 : Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPin() {
        return pin;
    }

    public boolean isRealAccount() {
        return realAccount;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public long getValidationTimestamp() {
        return validationTimestamp;
    }

    public void setValidationTimestamp(long validationTimestamp) {
        this.validationTimestamp = validationTimestamp;
    }

    public boolean isPasswordSet() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }
}
