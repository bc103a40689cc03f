/*
 * Package-private set of nine lifecycle events, CREATE through DESTROY plus ERROR and CRASH.
 */
package unnamed;

enum LifecycleEvent { CREATE, START, RESUME, SAVE_INSTANCE_STATE, PAUSE, STOP, DESTROY, ERROR, CRASH }
