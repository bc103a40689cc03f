/*
 * Hands a captured crash (date, thread, throwable) to CrashHandler.handleUncaughtException, but
 * only if the handler's handlingCrash flag is not already set when it runs.
 */
package unnamed;

import java.util.Date;

final class CrashReportTask implements Runnable {
	
	private CrashHandler handler;
	private Date date;
	private Thread thread;
	private Throwable throwable;
	
	CrashReportTask(CrashHandler handler, Date date, Thread thread, Throwable throwable) {
		this.handler = handler;
		this.date = date;
		this.thread = thread;
		this.throwable = throwable;
	}
	
	@Override
	public final void run() {
		if (!handler.handlingCrash.get()) {
			handler.handleUncaughtException(date, thread, throwable);
		}
	}
}
