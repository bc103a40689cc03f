/*
 * Supplies the fixed settings that BaseAppConfig asks for: which activity classes act as the
 * launch, main, settings, support, group, reply and home screens, resource ids, URLs, flags, and
 * the factories for contacts, deep links, account matching and bitmaps. Most methods return a
 * constant. A few read state when called: getTitle reads a string through the PingerApplication
 * singleton, getStoredString reads from Store, getHomeScreen and isEnabledFor load classes by name
 * through reflection, and getFutureResult runs MangoInitTask before returning. onEvent adds
 * analytics recording on top of the base event handling.
 */
package unnamed;

import android.widget.RelativeLayout;

import com.zallaro.util.store.Store;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.activities.AccountInfoScreen;
import com.galvidex.mango.activities.CanvasCreationScreen;
import com.galvidex.mango.activities.ConversationScreen;
import com.galvidex.mango.activities.Inbox;
import com.galvidex.mango.activities.MangoGroupDetailsScreen;
import com.galvidex.mango.activities.MangoSupportScreen;
import com.galvidex.mango.activities.PopInstantReply;
import com.galvidex.mango.activities.SplashScreen;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Class which holds configuration for Mango application.
 */
public class MangoAppConfig extends BaseAppConfig {
    public MangoAppConfig() {
    }

    @Override
    public Class<?> getLaunchScreen() {
        return ConversationScreen.class;
    }

    @Override
    public int getFeatureCode() {
        return 0;
    }

    @Override
    public int getVersionCode() {
        return R.string.app_name;
    }

    @Override
    public int getThemeResId() {
        return R.drawable.app_icon;
    }

    @Override
    public int getIconResId() {
        return R.drawable.notification_icon_status_bar;
    }

    @Override
    public int getBitmapResId() {
        return R.drawable.notification_icon_expanded_layout;
    }

    @Override
    public String getAppId() {
        return "tones/pop.mp3";
    }

    @Override
    public String getAppName() {
        return "tones/sending_sound.mp3";
    }

    @Override
    public Class<?> getSettingsScreen() {
        return SplashScreen.class;
    }

    @Override
    public FutureTask<Boolean> getFutureResult() {
        // The FutureTask is given true as its fixed result, and run() executes MangoInitTask on
        // the calling thread, so the returned task is already done: get() returns true at once, or
        // throws ExecutionException wrapping whatever MangoInitTask threw, because FutureTask.run
        // stores the exception instead of propagating it.
        final FutureTask<Boolean> task = new FutureTask<>(new MangoInitTask(this), true);
        task.run();
        return task;
    }

    @Override
    public Class<?> getMainScreen() {
        return Inbox.class;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return null;
    }

    @Override
    public RelativeLayout.LayoutParams getRootLayoutParams() {
        return null;
    }

    @Override
    public String getHelpUrl() {
        return "https://helpdesk.example";
    }

    @Override
    public String getSupportUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return PingerApplication.getInstance().getString(R.string.applet_welcome_title);
    }

    @Override
    public String getEulaUrl() {
        return "http://www.messenger.example/eula";
    }

    @Override
    public String getGcmSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public Class<?> getCustomScreen() {
        return CanvasCreationScreen.class;
    }

    @Override
    public boolean isPopupsDefault() {
        return true;
    }

    @Override
    public String getStoredString() {
        return Store.getString(12L);
    }

    @Override
    public boolean isLegacyMode() {
        return false;
    }

    @Override
    public boolean shouldRestorePreLogin() {
        return false;
    }

    @Override
    public ContactType getContactType() {
        return ContactType.PHONE;
    }

    @Override
    public Class<?> getAccountInfoScreen() {
        return AccountInfoScreen.class;
    }

    @Override
    public List<ContentType> getContentTypes() {

        // A new list is built on each call, so a caller that changes it does not affect later
        // callers; the order is image, video, light.
        final List<ContentType> contentTypes = new ArrayList<>();
        contentTypes.add(ContentType.MANGO_IMAGE);
        contentTypes.add(ContentType.MANGO_VIDEO);
        contentTypes.add(ContentType.MANGO_LIGHT);
        return contentTypes;
    }

    @Override
    public Class<?> getSupportScreen() {
        return MangoSupportScreen.class;
    }

    @Override
    public String getDisplayName() {
        return "YOUR_SERVICE_KEY";
    }

    @Override
    public Class<?> getInstantReplyScreen() {
        return PopInstantReply.class;
    }

    @Override
    public Class<?> getHomeScreen() {
        try {
            // The class is loaded by name at call time. A ClassNotFoundException is rethrown as-is
            // through rethrow, so callers receive a checked exception this method does not
            // declare.
            return Class.forName("com.galvidex.mango.activities.SettingsScreen");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public ContactFactory getContactFactory() {
        // Each call returns a new manager. getMessageListener below instead hands out one shared
        // INSTANCE.
        return new MangoContactManager();
    }

    @Override
    public Network getNetwork() {
        return Network.MANGO;
    }

    @Override
    public ContactIdentifier.ContactIdentifierType getIdentifierType() {
        return ContactIdentifier.ContactIdentifierType.USER_ID;
    }

    @Override
    public boolean usesExtendedSend() {
        return true;
    }

    @Override
    public boolean isRegistrationEnabled() {
        return false;
    }

    @Override
    public AccountMatcher getAccountMatcher() {
        return new MessageFilter();
    }

    @Override
    public Class<?> getGroupDetailsScreen() {
        return MangoGroupDetailsScreen.class;
    }

    @Override
    public boolean supportsGroups() {
        return true;
    }

    @Override
    public Class<?> getGroupCreateScreen() {
        return UnifiedMangoAddressingScreen.class;
    }

    @Override
    public Class<?> getAddGroupMembersScreen() {
        return UnifiedMangoAddressingScreen.class;
    }

    @Override
    public String getProductName() {
        return "mango";
    }

    @Override
    public boolean isDirectResendEnabled() {
        return false;
    }

    @Override
    public DeepLinkHandler createConfig() {
        return new MangoDeepLinkHandler();
    }

    @Override
    public boolean isEnabledFor(long threadId) {
        try {
            // The MangoApplication singleton and its current conversation thread id are reached by
            // reflection. The result is true unless threadId equals that id: with a current id of
            // 42, isEnabledFor(42) is false and isEnabledFor(7) is true. Reflection failures, such
            // as InvocationTargetException, are rethrown unchecked.
            Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
            return ((Long) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getCurrentConversationThreadId", (Class<?>[]) null).invoke(application, (Object[]) null)).longValue() != threadId;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isFeatureOne() {
        return false;
    }

    @Override
    public boolean isFeatureTwo() {
        return false;
    }

    @Override
    public boolean isFeatureThree() {
        return false;
    }

    @Override
    public BitmapProvider createBitmapProvider() {
        return new ProfilePictureRenderer();
    }

    @Override
    public InboxManager.SimpleMessageListener getMessageListener() {
        return MessagePictureAdder.INSTANCE;
    }

    @Override
    public int getPrimaryColor() {
        // The colour is looked up from the application's resources on every call rather than
        // cached.
        return PingerApplication.getInstance().getApplicationContext().getResources().getColor(android.R.color.white);
    }

    @Override
    public void onEvent(NotificationEvent data) {
        // The base handling runs first, and the analytics below only add to it.
        super.onEvent(data);
        // This block and the one below are independent checks. A type 0 event records off-net only
        // when its event is 0 and its payload is the PHONE participant type. An event matching
        // neither block records nothing beyond the base handling.
        if (data.getType() == 0) {
            if (data.getEvent() == 0) {
                if (data.getPayload() == CommunicationsRequest.ParticipantType.PHONE) {
                    AnalyticsManager.getInstance().recordEventParam("Received message", "on-net or off", "off-net message", true);
                }
            }
        }
        if (data.getType() == 1) {
            if (data.getEvent() == 13) {
                AnalyticsManager.getInstance().recordEventParam("Received message", "on-net or off", "on-net message", true);
            }
        }
    }

    /**
     * Because of erasure, the cast to T is unchecked and x is thrown unchanged, including checked
     * exceptions, without being wrapped. The method never returns normally. The RuntimeException
     * return type only lets callers write "throw rethrow(e)" so the compiler sees the catch block
     * end.
     */
    private static <T extends Throwable>  RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
