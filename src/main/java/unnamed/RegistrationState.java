/*
 * Registration steps, each with a fixed stability flag given as its constructor argument. The
 * unstable steps are UNKNOWN, INITIAL_CHECK and the TRYING, REGISTERING, WAITING, VALIDATING and
 * CONFIRMED ones; all others are stable.
 */
package unnamed;

public enum RegistrationState {

    /**
     * Tells what is the current step of registration process.
     * Also marking whether that step is "stable".
     *
     */

    UNKNOWN(false),
    AUTHENTICATED(true),
    NOT_AUTHENTICATED(true),
    INITIAL_CHECK(false),
    WELCOME(true),
    LOGIN(true),
    LOGIN_TRYING(false),
    LOGIN_FACEBOOK_TRYING(false),
    REGISTER(true),
    PRE_CREATE(true),
    CREATE(true),
    FIND_FRIENDS(true),
    CONFIRM_COUNTRY(true),
    CREATE_TRYING(false),
    REGISTERING_NUMBER_CALL(false),
    CALL_CONFIRM_WAITING(false),
    CALL_CONFIRMED(false),
    REGISTERING_NUMBER_SMS(false),
    CODE_INPUT(true),
    CODE_CONFIRM_VALIDATING(false),
    CODE_CONFIRMED(false),
    FACEBOOK_REGISTER_NUMBER(true),
    FACEBOOK_SSO_REGISTRATION(true),
    ;


    boolean isStable;
    RegistrationState(boolean isStable) {
        this.isStable = isStable;
    }

    public boolean isStable() {
        return isStable;
    }

}
