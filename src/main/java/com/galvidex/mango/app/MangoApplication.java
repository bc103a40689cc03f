/*
 * Application class that loads the native store library before the base start-up, then measures
 * the default display and keeps its width, height, size bucket and resolution bucket for callers.
 * Keyboard-related measurements live in two ScreenConfig fields, current and previous. Each is
 * lazily created as a placeholder from the saved keyboard height and is replaced by
 * initializeScreenConfig. Image cache sizes are chosen from the device memory class, and upgrades
 * turn off coachmarks and refresh the default canvas color. It also tracks which conversation
 * thread is current, with -1 meaning none.
 */
package com.galvidex.mango.app;

import lombok.SneakyThrows;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.zallaro.util.store.Store;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.net.TypeDescriptor;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppVersionProvider;
import unnamed.Assertions;
import unnamed.BaseRequest;
import unnamed.CacheManager;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FontManager;
import unnamed.LogConfig;
import unnamed.MangoAppConfig;
import unnamed.MangoService;
import unnamed.MiscHelpers;
import unnamed.ScreenConfig;
import unnamed.ScreenResolution;
import unnamed.StatusMessages;
import unnamed.StoragePaths;
import unnamed.TextFilter;
import unnamed.UsernameSearchPolicy;

@TypeDescriptor(label = "roid")
public class MangoApplication extends AdlibPingerApplication
{
	public static final String GOOGLE_PLAY_LINK_FALLBACK = "http://play.google.com/store/apps/details?id=";
	public static final String GOOGLE_PLAY_LINK = "market://details?id=";

	/**
	 * Both start null. The getters fill them with placeholders, and initializeScreenConfig moves
	 * the current one into previousScreenConfig before replacing it.
	 */
	private ScreenConfig screenConfig;
	private ScreenConfig previousScreenConfig;
	private int screenSizeBucket;
	private int screenWidth;
	private int screenHeight;
	private ScreenResolution screenResolution;

	/**
	 * -1 means no conversation is current; clearCurrentConversationThreadId restores this value.
	 */
	private long currentConversationThreadId = DEFAULT_CONVERSATION_THREAD_ID;

	private static final String TAG = "MangoApplication: ";

	private static final int DEFAULT_CONVERSATION_THREAD_ID = -1;

	/**
	 * Threshold for memory class for low end devices. i.e. devices below this memory class will set some conservative settings.
	 */
	private static final int MEMORY_CLASS_THRESHOLD_MEDIUM = 32;

	/**
	 * Threshold for memory class for high end devices. i.e. devices above this memory class will set some performance optimized settings.
	 */
	private static final int MEMORY_CLASS_THRESHOLD_LARGE = 64;
	private int memoryClass;

	@Override
	public void onCreate()
	{
		// load native lib to be available by the other libs
		Store.loadNativeLibrary();

		// Display measurements are taken only after super.onCreate returns.
		super.onCreate();

		// get screen size
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = UIHelper.ScreenUtil.getDisplaySize(display);
		screenWidth = size.x;
		screenHeight = size.y;
		// determine screen size bucket
		screenSizeBucket = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// The resolution bucket comes from the width alone. The size bucket above keeps only the
		// SCREENLAYOUT_SIZE bits, from SMALL (1) to XLARGE (4), or 0 when undefined.
		screenResolution = ScreenResolution.getScreenResolutionForWidth(screenWidth);

		// Replaces the SERIF typeface with the app's regular font throughout the application
		// context.
		MiscHelpers.FontOverrider.overrideTypefaceField(getApplicationContext(), "SERIF", FontManager.getInstance().getRegularFontPath());
	}

	@Override
	public String getProduct()
	{
		return getResources().getString(R.string.app_name);
	}

	@Override
	public LogConfig getBuildConfig()
	{
		return new AppVersionProvider();
	}

	@Override
	protected void createAppletConfig()
	{
		appletConfig = new MangoAppConfig();
	}

	/**
	 * Casts the instance shared by the base class, so the cast succeeds only when this class is
	 * the running application.
	 */
	public static MangoApplication getInstance()
	{
		return (MangoApplication) instance;
	}

	public String getTempDownloadPath()
	{
		String downloadPath = "";
		// If there is external storage use the download directory from external
		// Otherwise use the local files directory
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			downloadPath = StoragePaths.DOWNLOAD_DIR;
		}
		else
		{
			// Without mounted external storage, the path is the app's private files directory plus
			// /.download.
			downloadPath = getFilesDir() + File.separator + ".download";
		}
		return downloadPath;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	@Override
	protected Map<Integer, String> getAdditionalMessageDescriptions()
	{
		return StatusMessages.getMessages();
	}

	/**
	 * 
	 * @return Returns {@link ScreenConfig} object containing up-to-date screen measurements. If ScreenConfig is null, it will lazy-load an ScreenConfig object
	 *         containing placeholder values, with the currently saved keyboard height value.
	 */
	@SneakyThrows
	public ScreenConfig getScreenConfig()
	{
		// lazy-load not initialized screen config
		if (screenConfig == null)
		{
			// The placeholder is built from the saved keyboard height and the screen height
			// measured in onCreate. It passes true in the flag position where
			// initializeScreenConfig passes false.
			screenConfig = new ScreenConfig(MangoSettings.ToolsSettings.getKeyboardHeight(), screenHeight, (int) getResources().getDimension(R.dimen.content_bar_height), true,
				System.currentTimeMillis());
			AppLogger.getLogger().info(TAG + "Initializing dummy measurements: " + screenConfig.toString());
		}
		return screenConfig;
	}

	/**
	 * 
	 * @return Returns ScreenConfig object representing previously valid measurements. If none is set yet, a placeholder object is lazy-loaded, as in
	 *         {@link #getScreenConfig()}.
	 */
	@SneakyThrows
	public ScreenConfig getPreviousScreenConfig()
	{
		if (previousScreenConfig == null)
		{
			// Built the same way as in getScreenConfig but as a separate object, and used until
			// initializeScreenConfig first replaces it.
			previousScreenConfig = new ScreenConfig(MangoSettings.ToolsSettings.getKeyboardHeight(), screenHeight, (int) getResources().getDimension(R.dimen.content_bar_height), true,
				System.currentTimeMillis());
			AppLogger.getLogger().info(TAG + "Initializing dummy measurements: " + previousScreenConfig.toString());
		}
		return previousScreenConfig;
	}

	public void initializeScreenConfig(int newInitialKeyboardHeight)
	{
		// getScreenConfig creates a placeholder if needed, so screenConfig is non-null from here
		// on.
		final int keyboardHeight = getScreenConfig().keyboardHeight;

		Assertions.require(DebugFlags.enabled && screenConfig == null || screenConfig.placeholder || newInitialKeyboardHeight != keyboardHeight,
			"screen config is null, or not dummy, cannot initialize twice");

		// The outgoing config, placeholder or real, becomes the previous one, so
		// getPreviousScreenConfig returns the measurements just replaced.
		previousScreenConfig = screenConfig;

		screenConfig = new ScreenConfig(newInitialKeyboardHeight, screenHeight, (int) getResources().getDimension(R.dimen.content_bar_height), false,
			System.currentTimeMillis());

		AppLogger.getLogger().info(TAG + "New measurements: " + screenConfig.toString());

		// Event 11801 is posted only when the height really changes. Example: a saved height of
		// 300 and a new 320 posts it. A new 300 does not, though the config is still replaced with
		// a non-placeholder one.
		if (keyboardHeight != newInitialKeyboardHeight)
		{
			EventBus.getInstance().post(11801);
		}
	}

	/**
	 * Initialize caches.
	 */
	@Override
	protected void initImageCache()
	{
		// getMemoryClass gives the per-app heap limit in megabytes. The SMALL cache is set up the
		// same on every device; only MEDIUM and LARGE depend on it.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		memoryClass = am.getMemoryClass();
		CacheManager.getInstance().initCache(CacheManager.CacheSize.SMALL, 0, 0, 30);

		// Boundaries are inclusive: 32 takes the low branch, 48 or 64 the middle one (50 and 20),
		// and 96 the high one.
		if (memoryClass <= MEMORY_CLASS_THRESHOLD_MEDIUM)
		{
			// low end device
			CacheManager.getInstance().initCache(CacheManager.CacheSize.MEDIUM, 0, 0, 25);
			CacheManager.getInstance().initCache(CacheManager.CacheSize.LARGE, 0, 0, 10);
		}
		else if (memoryClass <= MEMORY_CLASS_THRESHOLD_LARGE)
		{
			// medium end device
			CacheManager.getInstance().initCache(CacheManager.CacheSize.MEDIUM, 0, 0, 50);
			CacheManager.getInstance().initCache(CacheManager.CacheSize.LARGE, 0, 0, 20);
		}
		else
		{
			// high end device
			CacheManager.getInstance().initCache(CacheManager.CacheSize.MEDIUM, 0, 0, 75);
			CacheManager.getInstance().initCache(CacheManager.CacheSize.LARGE, 0, 0, 30);
		}
	}

	@Override
	public void onApplicationExited()
	{
		super.onApplicationExited();
		// Only the LARGE cache's memory is cleared on exit.
		CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).clearMemory();
		// flush warehouse events before shuting down
		AnalyticsManager.getInstance().flushWarehouseEvents();
	}

	@Override
	public void handleAppUpgrade(int oldVersionCode, int newVersionCode)
	{
		super.handleAppUpgrade(oldVersionCode, newVersionCode);
		// disable displaying coachmarks
		MangoSettings.CoachmarksSettings.setShouldDisplay(false);

		// Runs on every upgrade, after coachmarks are turned off.
		refreshDefaultBackgroundColor();
	}

	public void refreshDefaultBackgroundColor()
	{
		final int DEFAULT_COLOR = MangoSettings.CanvasSettings.canvasDefaultColor;
		// A random color is picked and logged every time, but stored only when the saved color
		// still equals the canvas default; any other saved color is kept.
		int colorToSet = MiscHelpers.BitmapColorAnalyzer.getRandomBackgroundColor(getCoreInstance().getApplicationContext());
		AppLogger.getLogger().info(TAG + "Default color has been chosen: " + colorToSet);
		if (MangoSettings.CanvasSettings.getLastSelectedBackgroundColor() == DEFAULT_COLOR)
		{
			MangoSettings.CanvasSettings.setLastSelectedBackgroundColor(colorToSet);
			MangoSettings.CanvasSettings.setBackgroundDefaultColor(true);
		}
	}

	@Override
	public BaseRequest getAppletService()
	{
		return new MangoService();
	}

	public ScreenResolution getScreenResolutionBucket()
	{
		return screenResolution;
	}

	public int getScreenSizeBucket()
	{
		return screenSizeBucket;
	}

	@Override
	public TextFilter getNotificationsConfigurator()
	{
		return new UsernameSearchPolicy();
	}

	public void setCurrentConversationThreadId(long threadId)
	{
		// Holds the given id until it is set again or cleared back to -1.
		this.currentConversationThreadId = threadId;
	}

	public long getCurrentConversationThreadId()
	{
		return currentConversationThreadId;
	}

	public void clearCurrentConversationThreadId()
	{
		this.currentConversationThreadId = DEFAULT_CONVERSATION_THREAD_ID;
	}
}
