/*
 * Maps login key kinds to integer mode codes and back again.
 */
package unnamed;

public enum LoginKeyType {
    UNKNOWN(1000),
    PHONE_NUMBER(1002),
    USERNAME(1001);

    private int mode;

    private LoginKeyType(int mode) {
        this.mode = mode;
    }

    public int getModeCode() {
        return mode;
    }

    public static LoginKeyType getLoginModeByCode(int mode) {
        // The declaration order differs from the code order, so an ordinal is not a code: USERNAME
        // is declared last but has code 1001.
        switch (mode) {
            case 1000:
                return UNKNOWN;
            case 1001:
                return USERNAME;
            case 1002:
                return PHONE_NUMBER;
            default:
                // The condition is false whatever the debug flag holds, so the check gets false
                // with the unknown code in its message before UNKNOWN is returned.
                Checks.require(DebugFlags.enabled && false, "unknown code: " + mode);
                return UNKNOWN;
        }
    }
}
