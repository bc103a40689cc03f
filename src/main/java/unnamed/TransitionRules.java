/*
 * Defines which registration state changes are permitted, using three separate tables for forward
 * moves, backward moves and ordinary allowed moves. Each table is a switch on the source state
 * that starts from false, so a source state with no case rejects every target. The tables are
 * independent; for example, CODE_CONFIRM_VALIDATING may go forward to CODE_INPUT, backward to
 * REGISTERING_NUMBER_SMS, and otherwise only to CODE_CONFIRMED.
 */
package unnamed;

public final class TransitionRules {
	
	/**
	 * Returns true only for AUTHENTICATED and NOT_AUTHENTICATED; any other state, including null,
	 * gives false.
	 */
	public static boolean isAuthState(RegistrationState state){
		return state==RegistrationState.AUTHENTICATED || state==RegistrationState.NOT_AUTHENTICATED;
	}
	
	/**
	 * Looks up from in the forward table, and reaching the switch with a null from throws
	 * NullPointerException. For example, CODE_INPUT to FIND_FRIENDS is true through the shared
	 * five-state group.
	 */
	public static boolean isForwardTransition(RegistrationState from, RegistrationState to) {
		
		Assertions.check(DebugFlags.enabled && to.isStable(), "Backwards transition to an unstable new state: from: " + from + ", to: " + to);
		
		boolean result = false;
		
		switch(from){
		
			case CODE_CONFIRM_VALIDATING:
				result = to == RegistrationState.CODE_INPUT || to == RegistrationState.CREATE || to == RegistrationState.REGISTER;
				break;
			
			case INITIAL_CHECK:
				result = to == RegistrationState.NOT_AUTHENTICATED;
				break;
			case LOGIN:
			case FACEBOOK_SSO_REGISTRATION:
			case CREATE:
				result = to == RegistrationState.WELCOME || to == RegistrationState.PRE_CREATE;
				break;
			case PRE_CREATE:
				result = to == RegistrationState.WELCOME;
				break;
				
			case FACEBOOK_REGISTER_NUMBER:
			case LOGIN_TRYING:
			case LOGIN_FACEBOOK_TRYING:
				result = to == RegistrationState.LOGIN;
				break;
			
			case FIND_FRIENDS:
				result = to == RegistrationState.CREATE;
				break;
				
			case WELCOME:
				result = to == RegistrationState.NOT_AUTHENTICATED;
				break;
			// NOT_AUTHENTICATED gets an explicit false, so no forward move leaves it; its only
			// exit is the allowed move to INITIAL_CHECK.
			case NOT_AUTHENTICATED:
				result = false;
				break;
			case AUTHENTICATED:
				result = to == RegistrationState.FIND_FRIENDS;
				break;
			case CONFIRM_COUNTRY:
				result = to == RegistrationState.FIND_FRIENDS;
				break;
			
			// These five states share the same four forward targets, so CALL_CONFIRM_WAITING to
			// REGISTER is true.
			case CREATE_TRYING:
			case REGISTERING_NUMBER_CALL:
			case REGISTERING_NUMBER_SMS:
			case CODE_INPUT:
			case CALL_CONFIRM_WAITING:
				result = to == RegistrationState.CREATE || to == RegistrationState.REGISTER || to == RegistrationState.FACEBOOK_REGISTER_NUMBER || to == RegistrationState.FIND_FRIENDS;
				break;
				
		}
		
		return result;
		
	}
	
	/**
	 * Only two pairs return true, CODE_CONFIRM_VALIDATING to REGISTERING_NUMBER_SMS and
	 * CALL_CONFIRM_WAITING to REGISTERING_NUMBER_CALL; any other source, such as CODE_INPUT, gives
	 * false.
	 */
	public static boolean isBackwardTransition(RegistrationState from, RegistrationState to){
		
		Assertions.check(DebugFlags.enabled && !to.isStable(), "Backwards transition to an stable new state: from: " + from + ", to: " + to);
		
		boolean result = false;
		
		switch(from){
		
			case CODE_CONFIRM_VALIDATING:
				result = to == RegistrationState.REGISTERING_NUMBER_SMS;
				break;
			
			case CALL_CONFIRM_WAITING:
				result = to == RegistrationState.REGISTERING_NUMBER_CALL;
				break;
				
		}
		
		return result;
		
	}
	
	/**
	 * Unlike the other two tables, this one makes no assertion call and compares to only by
	 * equality, so a null to gives false, while a null from throws at the switch.
	 */
	public static boolean isAllowedTransition(RegistrationState from, RegistrationState to) {
		
		boolean result = false;
		
		switch(from){
		
			case REGISTERING_NUMBER_CALL:
				result = to == RegistrationState.CALL_CONFIRM_WAITING || to == RegistrationState.CALL_CONFIRMED;
				break;	
			
			case REGISTERING_NUMBER_SMS:
				result = to == RegistrationState.CODE_INPUT || to == RegistrationState.CODE_CONFIRMED;
				break;		
			
			case CREATE_TRYING:
				result = to == RegistrationState.FIND_FRIENDS;
				break;
			
			case LOGIN_TRYING:
				result = to == RegistrationState.AUTHENTICATED || to == RegistrationState.REGISTER;
				break;
			
			case LOGIN_FACEBOOK_TRYING:
				result = to == RegistrationState.AUTHENTICATED || to == RegistrationState.FACEBOOK_REGISTER_NUMBER || to == RegistrationState.REGISTER;
				break;
			
			// Example path that is true at each step: NOT_AUTHENTICATED to INITIAL_CHECK to
			// WELCOME to LOGIN to LOGIN_TRYING to AUTHENTICATED.
			case LOGIN:
				result = to == RegistrationState.LOGIN_TRYING || to == RegistrationState.LOGIN_FACEBOOK_TRYING || to == RegistrationState.CREATE || to == RegistrationState.PRE_CREATE || to == RegistrationState.FACEBOOK_SSO_REGISTRATION;
				break;
			
			case CODE_INPUT:
				result = to == RegistrationState.CODE_CONFIRM_VALIDATING || to == RegistrationState.REGISTERING_NUMBER_CALL;
				break;
				
			case CREATE:
				result = to == RegistrationState.LOGIN || to == RegistrationState.CREATE_TRYING ||  to == RegistrationState.REGISTERING_NUMBER_CALL ||  to == RegistrationState.CALL_CONFIRMED ||  to == RegistrationState.REGISTERING_NUMBER_SMS || to == RegistrationState.LOGIN_FACEBOOK_TRYING;
				break;
			// FACEBOOK_SSO_REGISTRATION allows every target that CREATE allows, plus CREATE
			// itself.
			case FACEBOOK_SSO_REGISTRATION:
				result = to == RegistrationState.LOGIN || to == RegistrationState.CREATE_TRYING ||  to == RegistrationState.REGISTERING_NUMBER_CALL ||  to == RegistrationState.CALL_CONFIRMED ||  to == RegistrationState.REGISTERING_NUMBER_SMS || to == RegistrationState.CREATE || to == RegistrationState.LOGIN_FACEBOOK_TRYING;
				break;
			
			case PRE_CREATE:
				result = to == RegistrationState.CREATE || to == RegistrationState.LOGIN;
				break;
			
			// Both confirmed states lead only to AUTHENTICATED, which has no case in this table
			// and so cannot move on through it.
			case CALL_CONFIRMED:
			case CODE_CONFIRMED:
				result = to == RegistrationState.AUTHENTICATED;
				break;
				
			case INITIAL_CHECK:
				result = to == RegistrationState.WELCOME;
				break;
			case NOT_AUTHENTICATED:
				result = to == RegistrationState.INITIAL_CHECK;
				break;
			case WELCOME:
				result = to == RegistrationState.PRE_CREATE || to == RegistrationState.LOGIN || to == RegistrationState.FACEBOOK_SSO_REGISTRATION;
				break;
			case REGISTER:
				result = to == RegistrationState.REGISTERING_NUMBER_CALL || to == RegistrationState.REGISTERING_NUMBER_SMS;
				break;
			
			case CONFIRM_COUNTRY:
				result = to == RegistrationState.AUTHENTICATED;
				break;
			case CODE_CONFIRM_VALIDATING:
				result = to == RegistrationState.CODE_CONFIRMED;
				break;
			case FACEBOOK_REGISTER_NUMBER:
				result = to == RegistrationState.REGISTERING_NUMBER_SMS;
				break;
		
			// CREATE_TRYING reaches FIND_FRIENDS, which then leads to either number registration
			// state, to CONFIRM_COUNTRY, or straight to AUTHENTICATED.
			case FIND_FRIENDS:
				result = to == RegistrationState.REGISTERING_NUMBER_SMS || to == RegistrationState.AUTHENTICATED || to == RegistrationState.CONFIRM_COUNTRY || to == RegistrationState.REGISTERING_NUMBER_CALL;
				break;
			
			case CALL_CONFIRM_WAITING:
				result = to == RegistrationState.CALL_CONFIRMED;
				break;
				
		}
		
		return result;
	}

}
