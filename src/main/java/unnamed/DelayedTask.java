package unnamed;

import android.os.Handler;

/**
 * Task that should be delayed X milliseconds after being scheduled.
 * <br>
 * If further schedule hits during the wait period, the scheduled task 
 * will be re-evaluated for next wait period, based on
 * the original wait period.
 */
public class DelayedTask implements Runnable {

	/** Whether this task is scheduled to be run **/
	private boolean scheduled;
	/** Time at which this task was scheduled **/
	private long scheduledAt;
	/** Action the task must perform after delay **/
	private final Runnable runnable;
	/** Handler that must be used to schedule the runnable**/
	private final Handler handler;
	/** Milliseconds until task should be run **/
	private final long delayMillis;
	
	/**
	 * Instantiates a new delayed task.
	 *
	 * @param handler the handler that should schedule the runnable
	 * @param runnable the runnable to run
	 * @param delayMillis milliseconds to wait before running the runnable
	 */
	public DelayedTask(Handler handler, Runnable runnable, long delayMillis) {
		Assertions.check(DebugFlags.enabled && delayMillis > 0, "invalid delay: " + delayMillis);
		this.handler = handler;
		this.runnable = runnable;
		this.delayMillis = delayMillis;
	}
	
	/**
	 * Schedules a new run.
	 */
	public void schedule() {
		// Later calls only move scheduledAt forward; the pending post stays. Example: delay 500
		// ms, rescheduled at 300 ms: the run at 500 sees delta 200 and re-posts for 300, firing at
		// 800.
		scheduledAt = System.currentTimeMillis();
		if (!scheduled) {
			scheduled = true;
			handler.postDelayed(this, delayMillis);		
		}
	}
	
	@Override
	public void run() {
		// When not scheduled (posted or called directly), the action runs at once.
		if (scheduled) {
			long now = System.currentTimeMillis();		
			long delta = now - scheduledAt;
			if (delta < delayMillis) {
				handler.postDelayed(this, delayMillis - delta);
				return;
			} else {
				scheduled = false;	
			}
		}			
		runnable.run();
	}

	/**
	 * Cancels this task.
	 */
	public void cancel() {
		handler.removeCallbacks(this);		
		scheduled = false;
	}
	
}
