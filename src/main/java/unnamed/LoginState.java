/*
 * Enumerates the login flow states, each with a numeric code and a stability flag.
 * getStateFromCode inverts getCode across all twenty codes, which are unique, and returns UNKNOWN
 * for any other value. StateTransitions checks the flag on a target state to choose between its
 * stable and unstable transition tables. The terminal states AUTHENTICATED and NOT_AUTHENTICATED
 * use codes 100 and 400, apart from the 0 to 17 range of the flow steps.
 */
package unnamed;

public enum LoginState {

    UNKNOWN(0, false),

    AUTHENTICATED(100, true),

    NOT_AUTHENTICATED(400, true),

    INITIAL_CHECK(1, false),

    WELCOME(2, true),

    LOGIN(3, true),

    LOGIN_TRYING(4, false),

    LOGIN_FACEBOOK_TRYING(15, false),

    REGISTER(10, true),

    CREATE(5, true),

    CREATE_TRYING(6, false),

    REGISTERING_NUMBER_CALL(7, false),

    CALL_CONFIRM_WAITING(8, false),

    CALL_CONFIRMED(9, false),

    REGISTERING_NUMBER_SMS(11, false),

    CODE_INPUT(12, true),

    CODE_CONFIRM_VALIDATING(13, false),

    CODE_CONFIRMED(14, false),

    FACEBOOK_REGISTER_NUMBER(16, true),

    FACEBOOK_SSO_REGISTRATION(17, true);

    /**
     * The code of the login states
     */
    private int code;

    /**
     * isValidStableTransition asserts this flag is true for its target state, and
     * isValidUnstableTransition asserts it is false.
     */
    boolean isStable;

    private LoginState(int code, boolean isStable) {
        this.code = code;
        this.isStable = isStable;
    }

    public int getCode() {
        return code;
    }

    public boolean isStable() {
        return isStable;
    }

    /**
     * Each case mirrors a constructor code, so getStateFromCode(getCode()) returns the same
     * constant. For example, 15 gives LOGIN_FACEBOOK_TRYING and 10 gives REGISTER.
     */
    public static LoginState getStateFromCode(int code){
        switch(code){
            case 0: return LoginState.UNKNOWN;
            case 1: return LoginState.INITIAL_CHECK;
            case 2: return LoginState.WELCOME;
            case 3: return LoginState.LOGIN;
            case 4: return LoginState.LOGIN_TRYING;
            case 5: return LoginState.CREATE;
            case 6: return LoginState.CREATE_TRYING;
            case 7: return LoginState.REGISTERING_NUMBER_CALL;
            case 8: return LoginState.CALL_CONFIRM_WAITING;
            case 9: return LoginState.CALL_CONFIRMED;
            case 10: return LoginState.REGISTER;
            case 11: return LoginState.REGISTERING_NUMBER_SMS;
            case 12: return LoginState.CODE_INPUT;
            case 13: return LoginState.CODE_CONFIRM_VALIDATING;
            case 14: return LoginState.CODE_CONFIRMED;
            case 15: return LoginState.LOGIN_FACEBOOK_TRYING;
            case 16: return LoginState.FACEBOOK_REGISTER_NUMBER;
            case 17: return LoginState.FACEBOOK_SSO_REGISTRATION;
            case 100: return LoginState.AUTHENTICATED;
            case 400: return LoginState.NOT_AUTHENTICATED;

            // Same always-false condition as the key type lookup, so an unrecognised code is
            // reported to the check and then mapped to UNKNOWN.
            default:
                Checks.require(DebugFlags.enabled && false, "unknown code: " + code);
                return LoginState.UNKNOWN;
        }
    }
}
