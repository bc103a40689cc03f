/*
 * Per-app configuration base. Subclasses supply identity, resources and the launch, main, settings
 * and home screens. This class gives default core screens for account, support, instant reply and
 * the group flows, while optional layouts, help and support links and the custom screen default to
 * null. Every feature check here returns true. It also hands out a deep-link handler, a bitmap
 * provider backed by this config's bitmap resource, and one lazily created applet manager per
 * config.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.galvidex.coreui.activities.CoreAccountInfoScreen;
import com.galvidex.coreui.activities.CoreAddGroupMembersScreen;
import com.galvidex.coreui.activities.CoreGroupCreateScreen;
import com.galvidex.coreui.activities.CoreGroupDetails;
import com.galvidex.coreui.activities.InstantReply;
import com.galvidex.coreui.activities.support.SupportScreen;
import com.galvidex.coreui.app.PingerApplication;

public abstract class BaseAppConfig extends ProviderSettings {

    public abstract String getAppId();
    public abstract String getAppName();
    public abstract int getFeatureCode();
    public abstract int getVersionCode();
    public abstract int getBitmapResId();
    public abstract int getThemeResId();
    public abstract int getIconResId();
    public abstract String getTitle();
    public abstract Class<?> getLaunchScreen();
    public abstract Class<?> getMainScreen();
    public abstract Class<?> getSettingsScreen();
    public abstract Class<?> getHomeScreen();

    public RelativeLayout getRootLayout() {
        return null;
    }

    public RelativeLayout.LayoutParams getRootLayoutParams() {
        return null;
    }

    public String getHelpUrl() {
        return null;
    }

    public String getSupportUrl() {
        return null;
    }

    public String getEulaUrl() {
        return "http://www.appvendor.example/content/eula/";
    }

    public Class<?> getCustomScreen() {
        return null;
    }

    public Class<?> getAccountInfoScreen() {
        return CoreAccountInfoScreen.class;
    }

    public Class<?> getSupportScreen() {
        return SupportScreen.class;
    }

    public Class<?> getInstantReplyScreen() {
        return InstantReply.class;
    }

    /**
     * The base version runs the check with a false condition and a message asking the applet
     * config to implement it, then returns null, so a config that uses this screen has to override
     * it.
     */
    public Class<?> getIntermediaryScreen() {
        boolean enabled = DebugFlags.enabled;
        Assertions.check(false, "getIntermediaryScreen should have an implementation in the Applet config if used!");
        return null;
    }    
    
    public Class<?> getGroupCreateScreen() {
        return CoreGroupCreateScreen.class;
    }

    public Class<?> getGroupDetailsScreen() {
        return CoreGroupDetails.class;
    }

    public Class<?> getAddGroupMembersScreen() {
        return CoreAddGroupMembersScreen.class;
    }
    
    /**
     * Returns a new handler on each call rather than a shared one.
     */
    public DeepLinkHandler createConfig() {
        return new DeepLinkHandler();
    }

    /**
     * The base config reports every feature code as enabled; overriding is the only way to turn
     * one off.
     */
    public boolean isEnabledFor(long featureCode) {
        return true;
    }
       
    public boolean isFeatureOne() {
        return true;
    }
    
    public boolean isFeatureTwo() {
        return true;
    }
    
    /**
     * Each call builds a new provider that decodes this config's getBitmapResId.
     */
    public BitmapProvider createBitmapProvider() {
        return new DefaultBitmapProvider(this);
    }

    public void onEvent(NotificationEvent notificationEvent) {}
	
	public boolean isFeatureThree() {
        return true;
    }

    /**
     * Reads the color through the application singleton's context, so it needs no Context argument
     * but does need the application instance to exist.
     */
    public int getPrimaryColor() {
        Context context = PingerApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        return resources.getColor(R.color.pinger);
    }

    /**
     * Whether notification pop-ups are on until the user switches them.
     */
    public abstract boolean isPopupsDefault();

    /**
     * The text tone the user picked (TextToneManager.saveTone), else the default tone getAppId.
     */
    public String getTextTonePath() {
        final String picked = AppSettings.WlcSettings.getSelectedTextTonePath();
        // An empty saved path counts the same as no choice.
        return android.text.TextUtils.isEmpty(picked) ? getAppId() : picked;
    }

    private AppletManager appletManager;

    /**
     * Created on first use, one per config.
     */
    public synchronized AppletManager getAppletManager() {
        if (appletManager == null) {
            appletManager = new AppletManager();
        }
        return appletManager;
    }

    /**
     * Source of the app's bitmap; implementations may ignore loadBitmap's arguments, as the
     * default provider does.
     */
    public interface BitmapProvider {
        boolean isEnabled();
        Bitmap loadBitmap(boolean intent, long serviceConfigId, String type, String extra);
    }
}
