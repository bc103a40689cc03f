/*
 * Turns incoming NotificationEvent objects into Android status-bar notifications, optional pop-up
 * screens and alerts. A single instance is created by init, which registers it with InboxManager
 * as the notifier whose onResult receives each event. onResult builds a PendingIntent to the
 * conversation screen and branches on the event's type and code to showEvent, showEventWithText or
 * updateEventPicture, which post through build*Notification and then alert through
 * notifyIfAllowed. The pendingEvents map, keyed by thread id, keeps the last shown event per
 * thread so a later picture-update event (code 8) can rebuild that thread's notification with the
 * decoded image. Each post cancels every earlier notification first, then re-posts an LED-only
 * notification under SUMMARY_NOTIFICATION_ID.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.CoreConversationScreen;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

/*
 * This class is responsible for the display of Android notifications.
 */
public class NotificationHelper implements NotificationEventListener {

	/**
	 * Set only by init and cleared by destroy; getInstance returns it as is.
	 */
	private static NotificationHelper instance;
	private NotificationManager notificationManager;
	/**
	 * Id of the LED-only notification posted by showLedNotification; cancelNotification removes it
	 * along with the thread's own notification.
	 */
	private static int SUMMARY_NOTIFICATION_ID = - 1000;
	/**
	 * Last event shown per thread id; a later put for the same thread replaces the earlier event.
	 * Entries leave on a handled picture update, cancelNotification or cancelAllNotifications.
	 */
	private Map<Long, NotificationEvent> pendingEvents;

	/*
	 * Creates a new Instance of NotificationManager
	 */
	private NotificationHelper() {
		notificationManager = (NotificationManager) 
				CoreApplication.getCoreInstance().getSystemService(
						Context.NOTIFICATION_SERVICE);
		// NotificationHelper implements NotificationEventListener, so this hands InboxManager the
		// object whose onResult gets the events.
		InboxManager.getInstance().setNotifier(this);
		pendingEvents = new HashMap<Long, NotificationEvent>();
		AppLogger.getLogger().info("NotificationManager: instance created.");
	}

	/**
	 * @return the instance
	 */
	public static NotificationHelper getInstance() {
		// Callers must run init first; before init, or after destroy, this returns null.
		Assertions.check(DebugFlags.enabled && instance != null, "Call init instance first !");
		
		return instance;
	}

	/**
	 * Initializes static instance for NotificationManager
	 */
	public static synchronized void init() {
		Assertions.check(DebugFlags.enabled && instance == null, "Never call init instance twice!");
		
		// A second init keeps the existing instance because of this test.
		if(instance == null)
			instance = new NotificationHelper();
	}

	/**
	 * Clears pending events and all shown notifications before dropping the instance, so init may
	 * run again afterwards.
	 */
	public static synchronized void destroy() {
		if(instance != null)
			instance.cancelAllNotifications();
		instance = null;
	}
	
	/**
	 * Cancels shown notification based on the notification id
	 * @param notificationID id that identifies the notification.
	 */
	public void cancelNotification(int notificationID) {
		// The cast to long is needed: the map keys are Long, and an int argument would autobox to
		// Integer, which never equals a Long key, so nothing would be removed.
		pendingEvents.remove((long) notificationID);
		notificationManager.cancel(notificationID);
		// The LED summary is cancelled too, so no light stays on for a cancelled thread.
		notificationManager.cancel(SUMMARY_NOTIFICATION_ID);
	}
	
	/*
	 * Removes all shown notifications.
	 */
	public void cancelAllNotifications() {
		pendingEvents.clear();
		// Removes every notification this app posted, including the LED summary.
		notificationManager.cancelAll();
	}

	/**
	 * Prepares intent that opens the conversation screen.
	 * @param name name of the person with whom we are having a conversation
	 * @param account phone number, user name or network id of the person
	 * @param threadId id of the conversation thread
	 * @param messageId id of the message that was received/sent
	 * @param username true if the account of a phone contact is a user name
	 */
	public static Intent createConversationIntent(String name, String account,	long threadId, long messageId, boolean username) {

		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(name), "displayName is empty!");
		Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty(account), " address is empty!");
		Assertions.check(DebugFlags.enabled && messageId >= 0, "invalid message id (< 0)");

		// The target activity class comes from the applet configuration's launch screen.
		Intent intent = new Intent(CoreApplication.getCoreInstance().getApplicationContext(), PingerApplication.getInstance().getAppletConfig().getLaunchScreen());
		intent.putExtra("name", name);
		
		// The extra key for the account depends on the configured contact type; for any other type
		// the account is not added at all.
		if(CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE) {
			if(username) {
				intent.putExtra("username", account);
			} else {
				intent.putExtra("phoneNumber", account);
			}
		} else if(CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.INSTAGRAM) {
			intent.putExtra("instagram_network_id", account);
		} else if(CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.USER_ID) {
			intent.putExtra("userID", account);
		}
		
		intent.putExtra("threadId", threadId);
		// onResult passes the event's start time here, not a stored message id.
		intent.putExtra("messageId", messageId);
		intent.putExtra("finish_instant_reply", true);
		intent.putExtra("extra_conversation", true);
		// CLEAR_TOP makes an existing conversation screen come forward instead of stacking a new
		// one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Preconditions.require(DebugFlags.enabled && intent != null, " Intent is null !");
		return intent;
			}
	
	/**
	 * 
	 * @param name name of the person with whom we are having a group conversation
	 * @param account phone number, user name or network id of the person
	 * @param threadId id of the conversation thread
	 * @param messageId id of the message that was received/sent
	 * @param groupId id of the group thread
	 * @param username true if the account of a phone contact is a user name
	 */
	public static Intent createGroupConversationIntent(String name, String account, long threadId, long messageId, String groupId, boolean username) {
		// Starts from the one-to-one intent so every extra is shared, then marks it as a group and
		// adds the group id.
		Intent intent = createConversationIntent(name, account, threadId, messageId, username);
		intent.putExtra("is_group", true);
		intent.putExtra("groupId", groupId);
		
		return intent;
	}

	@Override
	public void onResult(NotificationEvent event) {
		Intent intent;
		// Stays null for picture updates; updateEventPicture builds its own PendingIntent from the
		// stored event.
		PendingIntent pIntent = null;
		// picture update events (8) reuse the pending event's intent
		if(event.getEvent() != 8) {
			boolean username = (event.getPayload() == CommunicationsRequest.ParticipantType.USERNAME ? true : false);

			// A non-empty extra text marks a group conversation and is used as the group id.
			if (TextUtils.isEmpty(event.getExtraText()))
						intent = createConversationIntent(event.getTitleText(), event.getAddress(),
								event.getThreadId(), event.getStartTime(), username);
					else
						intent = createGroupConversationIntent(event.getTitleText(), event.getAddress(),
								event.getThreadId(), event.getStartTime(), event.getExtraText(), username);
			// The request code is the thread id cast to int, and FLAG_UPDATE_CURRENT refreshes the
			// extras of a matching PendingIntent. So two events for thread 42 share one
			// PendingIntent carrying the second event's start time.
			pIntent = PendingIntent.getActivity(CoreApplication.getCoreInstance(),	(int) event.getThreadId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Context context = CoreApplication.getCoreInstance().getApplicationContext();
		// We provide here the opportunity to do something with this event.
		PingerApplication.getInstance().getAppletConfig().onEvent(event);
		// Type 0 is shown with the standard layout and a fixed caption; type 1 is shown with the
		// custom layout.
		switch(event.getType()) {
		case 0:
			switch (event.getEvent()) {
			case 0:
				// Plain message: black caption from the ticker text, with a pop-up. Black also
				// means postNotification gets false and keeps the layout's caption colour.
				showEventWithText(event, pIntent,
						context,
						context.getResources().getColor(
								android.R.color.black),
								event.getTickerText(), true);
				break;
			case 1:
				// Red is not black, so the caption is coloured red; no pop-up is launched for
				// voicemail.
				showEventWithText(event, pIntent,
						context,
						context.getResources().getColor(
								R.color.red),
								context.getResources().getString(
										R.string.voicemail), false);
				break;
			case 2:
				showEventWithText(event,
						pIntent, context, 
						context.getResources()
						.getColor(R.color.red), 
						context.getResources().getString(
								R.string.event_missed_call), false);
				break;
			default:
				Checks.require(false, "Wrong event type ! "
						+ event.getEvent());
				break;
			}
			break;
		case 1:
			switch (event.getEvent()) {
			// Code 3 sets the title to the ticker text on one network and to a fixed image string
			// on the others.
			case 3:
				if(PingerApplication.getInstance().getAppletConfig().getNetwork() == Network.MANGO)
					event.setTitleText(event.getTickerText());
				else
					event.setTitleText(context.getResources().getString(R.string.event_image));
				showEvent(event, pIntent, context);
				break;
			case 4:
				showEvent(event, pIntent, context);
				break;
			case 5:
				// Only the APPLICATON caption kind rewrites ticker and title through the same
				// formatted string resource.
				if(event.getKind() == CommunicationsRequest.CaptionType.APPLICATON) {
					event.setTickerText(context.getString(R.string.juked_you_with, event.getTickerText()));
					event.setTitleText(context.getString(R.string.juked_you_with, event.getContentText()));
				}
				showEvent(event, pIntent, context);
				break;
			case 6:
				showEvent(event, pIntent, context);
				break;
			case 7:
				// Code 7 is only logged; no notification, pop-up or alert follows.
				AppLogger.getLogger().info("NotificationManager:  Notification event type fallback.");				
			break;
			case 8:
				// pIntent is null here, which updateEventPicture does not use.
				updateEventPicture(event, context);
				break;
		// This label belongs to the inner switch, so it applies to type-1 events with code 10. It
		// is switched to type 0 and stored by hand, since showEventWithText does not store events;
		// a later code-8 event for this thread then finds code 10 and just drops the entry.
		case 10:
			event.setType(0);
			pendingEvents.put(event.getThreadId(), event);
			showEventWithText(event, pIntent,	context,
					context.getResources().getColor(
							android.R.color.black), event.getContentText(), true);
			break;
			case 11:
				showEvent(event, pIntent, context);
				break;
			case 12:
				showEvent(event, pIntent, context);
				break;
			case 13:
				// For one-to-one events the footer becomes the title.
				if(TextUtils.isEmpty(event.getExtraText()))
					event.setTitleText(event.getFooter());
				showEvent(event, pIntent, context);
				break;
		// Same as code 10 but with no pop-up. The stored event keeps code 14, so a later picture
		// update for the thread does rebuild the notification.
		case 14:
			event.setType(0);
			pendingEvents.put(event.getThreadId(), event);
			showEventWithText(event,
					pIntent, context, 
					context.getResources()
					.getColor(android.R.color.black), 
					event.getContentText(), false);
			break;
			default:
				Checks.require(false, "Wrong event type ! "+ event.getEvent());
				break;
			}
			break;
		default:
			// Any type other than 0 or 1 is reported through Checks.require.
			Checks.require(false,	"Unknown Notification type !");
			break;
		}
	}

	/*
	 * Shows new event notification
	 */
	private void showEvent(NotificationEvent event, PendingIntent pIntent, Context context) {
		Assertions.check(DebugFlags.enabled && event != null, "Event is null !");
		Assertions.check( DebugFlags.enabled && pIntent != null, "Pending intent is null !");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(event.getTitleText()),
				" Title Text is empty ! (missing senders name/address)");
		Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty(event.getAddress()),
				" Phone address is empty !");

			// Group events show "footer : content" as the title, e.g. "Ann : hi".
			if(!TextUtils.isEmpty(event.getExtraText())) {
				event.setTitleText(event.getFooter() + " : " + event.getContentText());
			}
			boolean isGroup = !TextUtils.isEmpty(event.getExtraText());
			// For a group the group id, not the sender address, is passed to the bitmap provider.
			// The notification id is the thread id cast to int, and no contact bitmap is given, so
			// the layout keeps its default picture.
			postCustomNotification(pIntent, isGroup, event.getThreadId(), (isGroup ? event.getExtraText() : event.getAddress()), event.getFooter(), 
					R.drawable.si_pinger_de, joinTitle(event.getTitleText(),	event.getContentText()),
					formatTitleWithCount(event.getTitleText(), event.getCount()),
					event.getContentText(), event.getFormattedTimestamp(), null,
					event.getPicturePath(), (int) event.getThreadId(),
					event.getEvent());
			// The event's duration is passed in the userNumber slot and sent as the
			// "user_picture_id" extra.
			launchActivityIfBackground(event.getFooter(), event.getTitleText(), event.getAddress(),
					event.getContentText(), event.getFormattedTimestamp(),
					event.getPicturePath(), event.getThreadId(), event.getStartTime(), event.getType(),
					event.getDetail(), event.getDuration(), event.getExtraText(), event.getPayload());
			// Stored so a later picture update for this thread can rebuild this notification.
			pendingEvents.put(event.getThreadId(), event);
			notifyIfAllowed(event.getThreadId());

	}

	/*
	 * Shows new event notification with static text event
	 */
	private void showEventWithText(NotificationEvent event,	PendingIntent pIntent, Context context, int color, String tickerText, boolean shouldLaunchEvent) {
		Assertions.check(DebugFlags.enabled && event != null, "event is null !");
		Assertions.check( DebugFlags.enabled && pIntent != null, "Pending intent is null !");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(event.getTitleText()),
				" Title Text is empty ! (missing senders name/address)");
		Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty(event.getAddress()),
				" Phone address is empty !");
		String text;
		text = tickerText;
		// For groups the caption becomes the content text and the title becomes "footer :
		// content", overriding the given tickerText.
		if(!TextUtils.isEmpty(event.getExtraText())) {
			event.setTitleText(event.getFooter() + " : " + event.getContentText());
			text = event.getContentText();
		}
		// The ticker joins the title with the event's ticker text, not the tickerText argument.
		// The last argument is true only for non-black colours, which turns on caption colouring.
		postNotification(pIntent, 
				joinTitle(event.getTitleText(),event.getTickerText()),
				formatTitleWithCount(event.getTitleText(), event.getCount()),
				text, color, event.getFormattedTimestamp(), (int)event.getThreadId(),
				color != context.getResources().getColor(android.R.color.black));
		
			if (shouldLaunchEvent) {
				launchActivityIfBackground(event.getFooter(),event.getTitleText(), event.getAddress(),
						text, event.getFormattedTimestamp(), event.getPicturePath(),
						event.getThreadId(), event.getStartTime(),
						event.getType(), event.getDetail(), -1, event.getExtraText(), event.getPayload());
			}
			notifyIfAllowed(event.getThreadId());
	}

	/*
	 * Updates event picture
	 */
	private void updateEventPicture(NotificationEvent event, Context context) {
		Assertions.check(DebugFlags.enabled && event != null, "event is null !");
		Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty(event.getPicturePath()),
				"Media Objects path is empty !");
		Resources res = context.getResources();
		// Null when nothing was shown for the thread or the entry was already used; then only the
		// bitmap is decoded and nothing is posted.
		NotificationEvent tempEvent = pendingEvents.get(event.getThreadId());
		Bitmap bitmap = null;

		// Decoded at the system large-icon size to limit memory.
		bitmap = UIHelper.BitmapUtil.decodeSampledFileDefault(
				event.getPicturePath(),
				res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
				res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
		Checks.require(DebugFlags.enabled && bitmap != null, "Bitmap image is null !");
		Message msg = new Message();
		PendingIntent pIntent = null;
		// Update the notification layouts used for displaying events
		if (tempEvent != null) {
			// Code-10 entries get no picture notification; the entry is removed so the thread
			// starts clean.
			if(tempEvent.getEvent() == 10) {
				pendingEvents.remove(event.getThreadId());
				return;
			}
				Intent intent;
				boolean username = (event.getPayload() == CommunicationsRequest.ParticipantType.USERNAME ? true : false);

				// Title and address come from the stored event, while thread id, start time and
				// group id come from the picture event.
				if (TextUtils.isEmpty(event.getExtraText()))
							intent = createConversationIntent(tempEvent.getTitleText(), tempEvent.getAddress(),
									event.getThreadId(), event.getStartTime(), username);
						else
							intent = createGroupConversationIntent(tempEvent.getTitleText(), tempEvent.getAddress(),
									event.getThreadId(), event.getStartTime(), event.getExtraText(), username);
			Assertions.check(DebugFlags.enabled && intent != null, " Intent is null !");
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(tempEvent.getTitleText()),
					" Display Name is empty! " + tempEvent.toString());
			Assertions.check( DebugFlags.enabled && !TextUtils.isEmpty(tempEvent.getAddress()),
					" Address is empty !" + tempEvent.toString());
			// Same thread-id request code as in onResult, so the existing PendingIntent for the
			// thread gets these extras.
			pIntent = PendingIntent.getActivity(CoreApplication.getCoreInstance(),	(int) event.getThreadId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			pIntent = PendingIntent.getActivity(CoreApplication.getCoreInstance(),	(int) event.getThreadId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean isGroup = !TextUtils.isEmpty(event.getExtraText());
		// A null ticker is passed so the update is not announced again; the decoded bitmap becomes
		// the contact picture, and the picture path feeds the big-picture style.
		postCustomNotification(pIntent, isGroup, tempEvent.getThreadId(), (isGroup ? tempEvent.getExtraText() : tempEvent.getAddress()), tempEvent.getFooter(),
				R.drawable.si_pinger_de, null,
				formatTitleWithCount(tempEvent.getTitleText(), tempEvent.getCount()),
				tempEvent.getContentText(), tempEvent.getFormattedTimestamp(), bitmap,
				event.getPicturePath(), (int) tempEvent.getThreadId(),
				event.getEvent());
				
			// The stored event gets the new picture path and is posted on EventBus with code 1066
			// for other listeners.
			tempEvent.setPicturePath(event.getPicturePath());
			msg.obj = tempEvent;
			msg.what = 1066;
			EventBus.getInstance().post(msg);
			// Removed so a second picture event for the same thread posts nothing.
			pendingEvents.remove(event.getThreadId());
		}
	}

	private long getTopConversationId() {
		// Stays -1 unless the top activity is a conversation screen that is not finishing.
		long topConversationID = -1;
		ListenerActivity topActivity = PingerApplication.getInstance().getTopActivity();
		if (topActivity != null && !topActivity.isFinishing()
				&& topActivity instanceof CoreConversationScreen)
			topConversationID = ((CoreConversationScreen) topActivity).getThreadId();

		return topConversationID;
	}

	private String formatTitleWithCount(String name, int count) {
		// e.g. ("Ann", 3) gives "Ann (3)"; a count of 0 or 1 gives "Ann".
		return (count > 1 ? name + " (" + count + ")" : name);
	}

	private String joinTitle(String name, String titleText) {
		// e.g. ("Ann", "hi") gives "Ann : hi".
		return name + " : " + titleText;
	}

	/*
	 * Checks if we can show notification. If we are already in the top conversation and application in is foreground,
	 * we should ignore this event
	 */
	private boolean shouldShowNotification(int eventId) {
		// The int id is widened to long for the comparison. For thread 42, with conversation 42 on
		// top and the app in the foreground, this is false; any other top screen, or the app in
		// the background, gives true.
		return (getTopConversationId() != eventId || PingerApplication.getInstance().isApplicationInBackground());
	}

	/*
	 * Checks if we should alert the user, then plays the text tone and wakes the screen
	 */
	private void notifyIfAllowed(long threadId) {
		// Needs both the global setting and per-thread enablement from the applet configuration.
		// This check does not consult shouldShowNotification, so the tone and wake-up can still
		// happen when the notification itself was suppressed.
		if (AppSettings.NotificationSettings.isNotificationsEnabled() && PingerApplication.getInstance().getAppletConfig().isEnabledFor(threadId)) {
			// Plays the text tone.
			refreshAppWidgets();
			// Turns the screen on.
			acquireWakeLock();
		}
	}
	/*
	 * Prepares parameters which will be used to create notification.
	 */
	private void postNotification(PendingIntent pIntent, String tickerText,	String titleText, String contentText, int resColor, String time, int eventId, boolean shouldLaunchActivity) {
		if (shouldShowNotification(eventId)) {
			if (AppSettings.NotificationSettings.isNotificationsEnabled()) {
				// The post time is taken now; the time argument is only the text shown in the
				// layout.
				buildStandardNotification(pIntent, PingerApplication.getInstance().getAppletConfig().getThemeResId(),
						tickerText, System.currentTimeMillis(), titleText,
						contentText, resColor, time,
						CoreApplication.getCoreInstance().getPackageName(),	eventId, shouldLaunchActivity);
			}
		}
	}
	/*
	 * Creates a new notification using standard layout
	 */
	private void buildStandardNotification(PendingIntent pIntent, int appResID,
			String tickerText, long time, String titleText,
			String contentText, int resColor, String timeText,
			String packageName, int eventId, boolean shouldLaunchActivity) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PingerApplication.getInstance());
		RemoteViews views = new RemoteViews(packageName,
				R.layout.notification_standard_layout);
		// Privacy Settings
		if (AppSettings.NotificationSettings.isNotificationPrivacy()) {
			String notPrivacyText = CoreApplication.getCoreInstance().getApplicationContext().getString(R.string.not_privacy_on_message);
			views.setImageViewResource(
					R.id.notification_application_icon, appResID);
			views.setTextViewText(
					R.id.notification_name_text_view,
					notPrivacyText);
			views.setViewVisibility(
					R.id.notification_caption_text_view, View.INVISIBLE);
			mBuilder.setContent(views);
			mBuilder.setContentTitle(notPrivacyText);
			mBuilder.setSmallIcon(PingerApplication.getInstance().getAppletConfig().getIconResId());
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(PingerApplication.getInstance().getApplicationContext().getResources(), 
					PingerApplication.getInstance().getAppletConfig().getBitmapResId()));
			mBuilder.setTicker(notPrivacyText);
		} else {
			views.setTextViewText(R.id.notification_name_text_view,
					titleText);
			views.setTextViewText(
					R.id.notification_caption_text_view,
					contentText);
			// Caption colour is applied only for non-black colours, i.e. voicemail and missed
			// calls.
			if (shouldLaunchActivity)
				views.setTextColor(R.id.notification_caption_text_view,	resColor);
			views.setTextViewText(R.id.notification_time_text_view, timeText);
			views.setImageViewResource(	R.id.notification_application_icon,	appResID);
			mBuilder.setContent(views);
			mBuilder.setContentTitle(titleText);
			mBuilder.setContentText(tickerText);
			mBuilder.setSmallIcon(PingerApplication.getInstance().getAppletConfig().getIconResId());
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(PingerApplication.getInstance().getApplicationContext().getResources(),
					PingerApplication.getInstance().getAppletConfig().getBitmapResId()));
			mBuilder.setTicker(tickerText);
			}
			mBuilder.setContentIntent(pIntent);
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
		mBuilder.setWhen(time);
		// Cancelling everything first leaves at most one message notification from this app, plus
		// the LED summary posted next.
		notificationManager.cancelAll();
		// The notification id is the thread id, so cancelNotification(threadId) removes it.
		notificationManager.notify(eventId, mBuilder.build());
		showLedNotification();
	}

	/*
	 * Prepares parameters which will be used to create custom notification.
	 */
	private void postCustomNotification(PendingIntent pIntent, boolean isGroup, long threadId, String address, String name, int appResID,
			String tickerText, String titleText, String contentText, String time, Bitmap profPic,
			String path, int eventId, int event) {
		if (shouldShowNotification(eventId)) {
			if (AppSettings.NotificationSettings.isNotificationsEnabled()) {
				int notIconId = PingerApplication.getInstance().getAppletConfig().getThemeResId();
				// The large bitmap comes from the applet's bitmap provider, keyed by group flag,
				// thread, address and name.
				buildCustomNotification(pIntent, 
						PingerApplication.getInstance().getAppletConfig().createBitmapProvider().loadBitmap(isGroup, threadId, address, name),
						notIconId, tickerText, System.currentTimeMillis(),
						titleText, contentText, time, profPic, path,
						CoreApplication.getCoreInstance().getPackageName(), eventId, event);
			}
		}
	}
	/*
	 * Creates a new notification using customized layout
	 */
	private void buildCustomNotification(PendingIntent pIntent, Bitmap notLarge, int notSmall,
			String tickerText, long time, String titleText, String contentText, String timeText,
			Bitmap profPic, String path, String packageName, int eventId, int event) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PingerApplication.getInstance());
		mBuilder.setContentIntent(pIntent);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		RemoteViews views = new RemoteViews(packageName, R.layout.notification_custom_layout);
		// Privacy Settings
		if (AppSettings.NotificationSettings.isNotificationPrivacy()) {
			String notPrivacyText = CoreApplication.getCoreInstance().getApplicationContext().getString(R.string.not_privacy_on_message);
			views.setImageViewResource(R.id.notification_contact_picture, notSmall);
			views.setTextViewText(R.id.notification_name_text_view, notPrivacyText);
			views.setViewVisibility(R.id.notification_application_icon, View.INVISIBLE);
			views.setViewVisibility(R.id.notification_caption_text_view, View.INVISIBLE);
			mBuilder.setContentTitle(notPrivacyText);
			mBuilder.setSmallIcon(PingerApplication.getInstance().getAppletConfig().getIconResId());
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(PingerApplication.getInstance().getApplicationContext().getResources(), notSmall));
			mBuilder.setTicker(notPrivacyText);
		} else {
			// Code 12 shows the theme resource as the picture and hides the app icon; setting the
			// icon image below does not make it visible again.
			if(event == 12)
			{
				views.setImageViewResource(	R.id.notification_contact_picture, notSmall);
				views.setViewVisibility(R.id.notification_application_icon, View.GONE);
			}
			else
			{
				// Only picture updates pass a bitmap; otherwise the layout's default picture
				// stays.
				if(profPic != null) 
					views.setImageViewBitmap(R.id.notification_contact_picture, profPic);
			}
			views.setTextViewText(R.id.notification_name_text_view,	titleText);
			views.setTextViewText(R.id.notification_caption_text_view, contentText);
			views.setTextViewText(R.id.notification_time_text_view,	timeText);
			views.setImageViewResource(R.id.notification_application_icon, PingerApplication.getInstance().getAppletConfig().getIconResId());
			mBuilder.setContent(views);
			mBuilder.setContentTitle(titleText);
			mBuilder.setContentText(tickerText);
			mBuilder.setSmallIcon(PingerApplication.getInstance().getAppletConfig().getIconResId());
			// The large icon is set only from API 16. When the provider is disabled, the bitmap is
			// scaled to the system large-icon size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBuilder.setLargeIcon(PingerApplication.getInstance().getAppletConfig().createBitmapProvider().isEnabled() ? notLarge :
						UIHelper.BitmapUtil.scaleToFit(notLarge, (int) PingerApplication.getInstance().getResources().getDimension(android.R.dimen.notification_large_icon_width),
								(int) PingerApplication.getInstance().getResources().getDimension(
										android.R.dimen.notification_large_icon_height), false));
			}
			mBuilder.setTicker(tickerText);
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(titleText);
			bigPictureStyle.setSummaryText(contentText);
			// decodeFile returns null when the file cannot be decoded, leaving the expanded view
			// without a picture.
			bigPictureStyle.bigPicture(BitmapFactory.decodeFile(path));
			mBuilder.setStyle(bigPictureStyle);
		}
		mBuilder.setWhen(time);
		// Cancels the previous notification and LED summary; the summary is re-posted below.
		notificationManager.cancelAll();
		notificationManager.notify(eventId, mBuilder.build());
		showLedNotification();
	}

	/*
	 * Shows Applications notification with the settings that user set up in preference screen.
	 */
	private void showLedNotification() {
		// LED colour comes from the applet configuration; the LED is on for 300 ms and off for 300
		// * 5 = 1500 ms.
		Notification led = new Notification();
		led.ledARGB = PingerApplication.getInstance().getAppletConfig().getPrimaryColor();
		led.flags |= Notification.FLAG_SHOW_LIGHTS;
		led.ledOnMS = 300;
		led.ledOffMS = 300 * 5;
		// Shares the summary id that cancelNotification also cancels.
		notificationManager.notify(SUMMARY_NOTIFICATION_ID, led);
	}

	/*
	 * Launches Main Activity that shows contacts screen if the user has generic notification set in preferences.
	 */
	private void launchActivityIfBackground(String type, String name, String address, String text, String time, String picPath, long threadId, long messageId,
			int event, String picSec, long userNumber, String extra, CommunicationsRequest.ParticipantType payload) {
		// The pop-up appears only when the app is in the background and pop-ups are enabled in the
		// settings.
		if (PingerApplication.getInstance().isApplicationInBackground() && AppSettings.NotificationSettings.isPopupsEnabled()) {
			Intent intent = createMainIntent();
			// The type argument, which receives the event's footer, is sent as "sender_name".
			intent.putExtra("sender_name", type);
			intent.putExtra("name", name);
			intent.putExtra("address", address);
			intent.putExtra("text", text);
			intent.putExtra("picture", picPath);
			intent.putExtra("threadId", threadId);
			intent.putExtra("messageId", messageId);
			intent.putExtra("eventType", event);
			intent.putExtra("picture_secondary", picSec);
			intent.putExtra("user_picture_id", userNumber);
			if(!TextUtils.isEmpty(extra)) {
				intent.putExtra("isGroupEvent", true);
				intent.putExtra("groupId", extra);
			}
			// payload must not be null, or getCode throws here.
			intent.putExtra("senderType", payload.getCode());
			PingerApplication.getInstance().startActivity(intent);
		}
	}

	public static Intent createMainIntent() {
		Intent intent = new Intent(PingerApplication.getInstance(), PingerApplication.getInstance().getAppletConfig().getMainScreen());
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is required because the activity is started from the application object, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	public static void acquireWakeLock() {
		PowerManager powerManager = (PowerManager) PingerApplication.getCoreInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKE_UP");
		// The timeout releases the lock on its own, so no release call is kept.
		wakeLock.acquire(5000); // 5 s
	}

	/**
	 * Called by notifyIfAllowed on each alert; its work here is tone playback, not widget updates.
	 */
	public void refreshAppWidgets() {
		// Tones are reloaded on each alert. The picked (or default) tone path is looked up, and
		// getToneOrDefault covers a path with no match.
		TextToneManager.getInstance().loadTexTones(PingerApplication.getInstance());
		RingtoneItem ringtone = TextToneManager.getInstance().findToneByPath(
				PingerApplication.getInstance().getAppletConfig().getTextTonePath());
		RingtoneItem here = TextToneManager.getInstance().getToneOrDefault(ringtone);
		// Plays the chosen or default tone through the TonePlayer singleton.
		TonePlayer.getInstance().playTextTone(here, true);
	}
}
