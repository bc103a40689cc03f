package unnamed;

/**
 * Encapsulates the transition relation between the {@link LoginState}s
 */
public final class StateTransitions {

    /**
     * Determines if the specified {@link LoginState} is a terminal state or not
     *
     * @param state The {@link LoginState} to test for the terminal predicate
     * @return True if it's a terminal state, false otherwise
     */
    public static boolean isTerminal(LoginState state) {
        // NOT_AUTHENTICATED is terminal here, yet isValidTransition still allows it to move to
        // INITIAL_CHECK.
        return state == LoginState.AUTHENTICATED || state == LoginState.NOT_AUTHENTICATED;
    }

    /**
     * Determines if the specified new state is a valid stable {@link LoginState} to transition from a previous state.
     * <p>
     * If the new state is an unstable state, this assertions fails, so make sure you only test stable states.
     *
     * @param from The previous state to test if we can transition away from
     * @param to   The stable new state to test
     * @return True if the transition is valid, false otherwise
     */
    public static boolean isValidStableTransition(LoginState from, LoginState to) {
        // The condition also requires DebugFlags.enabled, so with the flag off it is false for
        // every target; isStable() is only called when the flag is on.
        boolean assertion = DebugFlags.enabled && to.isStable();
        Assertions.check(assertion, "Backwards transition to an unstable new state: from: " + from + ", to: " + to);
        boolean valid;
        // Switching on a null from throws NullPointerException; a null to just makes every
        // comparison false.
        switch (from) {
            case UNKNOWN:
                valid = false;
                break;

            case INITIAL_CHECK:
                valid = to == LoginState.NOT_AUTHENTICATED;
                break;

            case AUTHENTICATED:
                // AUTHENTICATED may return to REGISTER here, although isValidTransition allows it
                // no forward move.
                valid = to == LoginState.REGISTER;
                break;

            case NOT_AUTHENTICATED:
                valid = false;
                break;

            case LOGIN:
            case CREATE:
            case FACEBOOK_SSO_REGISTRATION:
                valid = to == LoginState.WELCOME;
                break;

            case LOGIN_TRYING:
            case LOGIN_FACEBOOK_TRYING:
            case FACEBOOK_REGISTER_NUMBER:
                valid = to == LoginState.LOGIN;
                break;

            case REGISTER:
                valid = false;
                break;

            case CREATE_TRYING:
            case REGISTERING_NUMBER_CALL:
            case REGISTERING_NUMBER_SMS:
            case CODE_INPUT:
            case CALL_CONFIRM_WAITING:
                // Every registration step may fall back to CREATE, REGISTER or
                // FACEBOOK_REGISTER_NUMBER, whichever screen started it.
                valid = to == LoginState.CREATE || to == LoginState.REGISTER || to == LoginState.FACEBOOK_REGISTER_NUMBER;
                break;

            case CODE_CONFIRMED:
            case CALL_CONFIRMED:
                valid = false;
                break;

            case CODE_CONFIRM_VALIDATING:
                // CODE_INPUT is allowed here so a rejected code can be entered again.
                valid = to == LoginState.CODE_INPUT || to == LoginState.CREATE || to == LoginState.REGISTER;
                break;

            // WELCOME and any newly added state have no backward stable move.
            default:
                valid = false;
        }

        return valid;
    }

    /**
     * Determines if the specified new state is a an unstable {@link LoginState} to transition from a previous state.
     * <p>
     * If the new state is a stable state, this assertions fails, so make sure you only test unstable states.
     *
     * @param from The previous state to test if we can transition away from
     * @param to   The new unstable state to test
     * @return True if the transition is valid, false otherwise
     */
    public static boolean isValidUnstableTransition(LoginState from, LoginState to) {
        // Same pattern as above: with DebugFlags.enabled off the condition is false whatever the
        // target.
        boolean assertion = DebugFlags.enabled && !to.isStable();
        Assertions.check(assertion, "Backwards transition to an stable new state: from: " + from + ", to: " + to);
        boolean valid;
        // Only these two states may step back to an unstable state, each to re-run its own number
        // registration.
        switch (from) {
            case CALL_CONFIRM_WAITING:
                valid = to == LoginState.REGISTERING_NUMBER_CALL;
                break;

            case CODE_CONFIRM_VALIDATING:
                valid = to == LoginState.REGISTERING_NUMBER_SMS;
                break;

            default:
                valid = false;
        }
        return valid;
    }

    /**
     * Tests if a transition from one {@link LoginState} to another is valid
     *
     * @param from The previous {@link LoginState} to transition from
     * @param to   The new {@link LoginState} to transition to
     * @return True if the transition is valid, false otherwise
     */
    public static boolean isValidTransition(LoginState from, LoginState to) {
        // Forward moves only; backward ones are checked by the two methods above, so e.g.
        // LOGIN_TRYING -> LOGIN is false here.
        boolean valid;
        switch (from) {
            case UNKNOWN:
                valid = false;
                break;

            case INITIAL_CHECK:
                valid = to == LoginState.WELCOME;
                break;

            case AUTHENTICATED:
                valid = false;
                break;

            case NOT_AUTHENTICATED:
                valid = to == LoginState.INITIAL_CHECK;
                break;

            case WELCOME:
                // WELCOME is the only way out of INITIAL_CHECK and the branch point for create,
                // login and SSO.
                valid = to == LoginState.CREATE || to == LoginState.LOGIN || to == LoginState.FACEBOOK_SSO_REGISTRATION;
                break;

            case LOGIN:
                valid = to == LoginState.LOGIN_TRYING
                        || to == LoginState.LOGIN_FACEBOOK_TRYING
                        || to == LoginState.CREATE
                        || to == LoginState.FACEBOOK_SSO_REGISTRATION;
                break;

            case LOGIN_TRYING:
                valid = to == LoginState.AUTHENTICATED || to == LoginState.REGISTER;
                break;

            case LOGIN_FACEBOOK_TRYING:
                valid = to == LoginState.AUTHENTICATED || to == LoginState.FACEBOOK_REGISTER_NUMBER || to == LoginState.REGISTER;
                break;

            case REGISTER:
                valid = to == LoginState.REGISTERING_NUMBER_CALL || to == LoginState.REGISTERING_NUMBER_SMS;
                break;

            case CREATE:
                // CREATE may jump straight to CALL_CONFIRMED without passing
                // REGISTERING_NUMBER_CALL.
                valid = to == LoginState.LOGIN
                        || to == LoginState.CREATE_TRYING
                        || to == LoginState.REGISTERING_NUMBER_CALL
                        || to == LoginState.CALL_CONFIRMED
                        || to == LoginState.REGISTERING_NUMBER_SMS
                        || to == LoginState.LOGIN_FACEBOOK_TRYING;
                break;

            case FACEBOOK_REGISTER_NUMBER:
                valid = to == LoginState.REGISTERING_NUMBER_SMS;
                break;

            case FACEBOOK_SSO_REGISTRATION:
                // Same targets as CREATE plus CREATE itself.
                valid = to == LoginState.LOGIN
                        || to == LoginState.CREATE_TRYING
                        || to == LoginState.REGISTERING_NUMBER_CALL
                        || to == LoginState.CALL_CONFIRMED
                        || to == LoginState.REGISTERING_NUMBER_SMS
                        || to == LoginState.CREATE
                        || to == LoginState.LOGIN_FACEBOOK_TRYING;
                break;

            case CREATE_TRYING:
                valid = to == LoginState.REGISTERING_NUMBER_CALL || to == LoginState.REGISTERING_NUMBER_SMS;
                break;

            case REGISTERING_NUMBER_CALL:
                valid = to == LoginState.CALL_CONFIRM_WAITING || to == LoginState.CALL_CONFIRMED;
                break;

            case CALL_CONFIRM_WAITING:
                valid = to == LoginState.CALL_CONFIRMED;
                break;

            case REGISTERING_NUMBER_SMS:
                valid = to == LoginState.CODE_INPUT || to == LoginState.CODE_CONFIRMED;
                break;

            case CODE_INPUT:
                // CODE_INPUT may switch from SMS to call registration.
                valid = to == LoginState.CODE_CONFIRM_VALIDATING || to == LoginState.REGISTERING_NUMBER_CALL;
                break;

            case CODE_CONFIRM_VALIDATING:
                valid = to == LoginState.CODE_CONFIRMED;
                break;

            case CODE_CONFIRMED:
                // Both confirmed states lead only to AUTHENTICATED.
                valid = to == LoginState.AUTHENTICATED;
                break;

            case CALL_CONFIRMED:
                valid = to == LoginState.AUTHENTICATED;
                break;

            // States with no forward move, and any newly added state, return false.
            default:
                valid = false;
        }

        return valid;
    }
}
