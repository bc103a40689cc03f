/*
 * Records one registration state change with its direction flag, time and extra arguments; every
 * field but the direction has a getter.
 */
package unnamed;

class StateTransition {
	
	private RegistrationState fromState;
	private RegistrationState toState;
	private long time;
	/**
	 * Holds the varargs array as passed: no extras give an empty array, and a caller passing an
	 * array shares it.
	 */
	private Object[] args;
	/**
	 * The direction flag is read only by toString.
	 */
	private boolean forward;
	
	public RegistrationState getFromState() {
		return fromState;
	}
	
	public RegistrationState getToState() {
		return toState;
	}
	
	public long getTime() {
		return time;
	}
	
	public Object[] getArgs() {
		return args;
	}
	
	public StateTransition(RegistrationState from, RegistrationState to, boolean isForward, long time, Object... args) {
		this.fromState = from;
		this.toState = to;
		this.time = time;
		this.forward = isForward;
		this.args = args;
	}
	
	@Override
	public String toString() {
		return "Transition from: " + fromState + ", to: " + toState + ", forward: " + forward + " at time: " + time;
	}
	
}
