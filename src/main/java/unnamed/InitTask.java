/*
 * Job that runs the core's initialization with the given delay, then calls finishInitialization on
 * a field of the core, logging any Exception at SEVERE. The latch is counted down in finally, so a
 * waiting thread is released whether initialization succeeds or fails.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

final class InitTask extends Job
{

	private ConsentState core;
	private Context context;
	private float initDelay;
	private CountDownLatch latch;

	InitTask(ConsentState core, Context context, float delay, CountDownLatch latch)
	{
		this.core = core;
		this.context = context;
		this.initDelay = delay;
		this.latch = latch;
	}

	@Override
	public final void run()
	{
		try
		{
			ConsentState.initializeCore(this.core, this.context, this.initDelay);
			this.core.crashlytics.finishInitialization();
		}
		catch (Exception e)
		{
			AppLogger.getLogger().log(java.util.logging.Level.SEVERE, "Problem encountered during Crashlytics initialization.", e);
		}
		finally
		{
			this.latch.countDown();
		}
	}
}
