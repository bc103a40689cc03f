/*
 * Decides under a shared lock whether to start a BingEnhancedRequestThread over every
 * BingCategory, and onComplete clears that thread and posts event 11704. Both methods hold the
 * same lock around searchThread, so a check-and-start cannot interleave with the completion that
 * sets it to null.
 */
package unnamed;

import android.text.format.DateUtils;

import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.List;

public class BingEnhancedManager implements BingEnhancedRequestThread.RequestCallback
{
	private final Object lock = new Object();
	private BingEnhancedRequestThread searchThread;
	private BingConfig bingConfig;

	public BingEnhancedManager()
	{
		bingConfig = (BingConfig) TaskFactory.create().createTask();
	}

	public void maybeStartSearch()
	{
		synchronized (lock)
		{
			boolean timeExpired = (System.currentTimeMillis() - MangoSettings.BingSettings.getSince()) >= DateUtils.DAY_IN_MILLIS;
			boolean hadCache = hasCachedResults();
			boolean isInProgress = searchThread != null && searchThread.isAlive();
			boolean forcedFlag = MangoSettings.BingSettings.isShouldForce();
			boolean isOnline = IoUtils.AudioFeature.isNetworkConnected();

			// Example: online, no live thread, a cache present, not forced, and since stored 25
			// hours ago gives timeExpired, so a start is logged as "time has passed.". Being
			// offline or having a live thread blocks a start whatever the other flags say.
			boolean startSearch = !isInProgress && isOnline && (timeExpired || !hadCache || forcedFlag);

			if (startSearch)
			{
				AppLogger.getLogger().info(
					"BingEnhancedManager: starting a new bing request. Reason: " +
					(forcedFlag ? "has forced flag" : (timeExpired ? "time has passed." : "don't have an older version anyway"))
				);

				searchThread = new BingEnhancedRequestThread(bingConfig, BingCategories.BingCategory.values(), this);
				searchThread.start();
			}
		}
	}

	private boolean hasCachedResults()
	{
		List<CategoryResults> layerPictures = MiscHelpers.LayerPictureHelper.getSavedLayers();
		return layerPictures != null && layerPictures.size() > 0;
	}

	@Override public void onComplete()
	{
		synchronized (lock)
		{
			AppLogger.getLogger().info("BingEnhancedManager: enhanced search completed");

			searchThread = null;
			EventBus.getInstance().post(11704);
		}
	}
}
