/*
 * Holds one move between LoginState values with a forward flag, a time and optional arguments;
 * forward is visible only through toString.
 */
package unnamed;

class Transition {
    private LoginState from;
    LoginState to;
    private boolean forward;
    private long time;

    Object[] args;

    /**
     * A varargs call that passes an explicit array stores that same array, so later changes to it
     * show here.
     */
    public Transition(LoginState from, LoginState to, boolean forward, long time, Object... objs) {
        this.from = from;
        this.to = to;
        this.forward = forward;
        this.time = time;
        this.args = objs;
    }

    public LoginState getFrom() {
        return from;
    }

    public LoginState getTo() {
        return to;
    }

    public long getTime() {
        return time;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "Transition from: " + from + ", to: " + to + ", forward: " + forward + " at time: " + time;
    }
}
