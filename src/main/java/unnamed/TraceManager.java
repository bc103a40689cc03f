/*
 * TraceManagerBase subclass that also builds an ActivityCallbackForwarder wrapping itself and
 * exposes it through a synchronized getter. The public constructor creates a fresh named scheduled
 * executor for each instance, and the private one accepts any executor.
 */
package unnamed;

import android.app.Application;

import java.util.concurrent.ScheduledExecutorService;

final class TraceManager extends TraceManagerBase {

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

	private TraceManager(String apiKey, String versionName, String versionCode, String packageName, String deviceId, String phoneNumber, String enterpriseCode, CacheDirectory cacheDirectory, ScheduledExecutorService service, RetryPolicy retryPolicy) {
		super(apiKey, versionName, versionCode, packageName, deviceId, phoneNumber, enterpriseCode, cacheDirectory, service, retryPolicy);
		// The forwarder is created after the base constructor has finished, so it wraps a fully
		// built base.
		lifecycleCallbacks = new ActivityCallbackForwarder(this);
	}

	public TraceManager(String apiKey, String versionName, String versionCode, String packageName, String deviceId, String phoneNumber, String enterpriseCode, CacheDirectory cacheDirectory, RetryPolicy retryPolicy) {
		// Each public construction creates its own executor and passes it to the private
		// constructor.
		this(apiKey,
				versionName,
				versionCode,
				packageName,
				deviceId,
				phoneNumber,
				enterpriseCode,
				cacheDirectory,
				ExecutorFactory.createScheduledExecutor("Crashlytics Trace Manager"),
				retryPolicy);
	}

	public final synchronized Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
		return lifecycleCallbacks;
	}

}
