package unnamed;

import android.os.Handler;

import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Runs on the Timer's thread. It only posts a message, so the idle handling happens on the
 * handler's own thread.
 */
public class IdleTimerTask extends TimerTask {

	/*
	 * Inner reference to the no user interaction handler.
	 */
	private Handler handler;

	public IdleTimerTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// Without a handler the task does nothing, not even logging.
		if (handler != null) {
			AppLogger
					.getInstance()
					.log(Level.INFO,
							"70 seconds with no user interaction have passed."
									+ "Application enters idle state."
									+ "Get Ads shall not be triggered anymore.");

			/*
			 * The message shall be delivered.
			 */
			handler.sendEmptyMessage(1037);
		}

	}

}
