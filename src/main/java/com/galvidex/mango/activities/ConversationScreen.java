/*
 * Runs a conversation screen on top of CoreConversationScreen. It keeps a message list fed by
 * ConversationCursorAdapter, a full-screen media pager (the full pop) fed by MediaPagerAdapter
 * from the same loader cursor, and a ContentCreationFragment that composes and sends layers. Each
 * load arrives in onItemsLoaded, which swaps the pager cursor, refreshes the read, received and
 * undelivered overlays and schedules scrolls. Menu, pager and dialog actions map pager or list
 * positions to cursor rows before they copy, save, share, delete or forward a message. Forwarding
 * opens ShareAppScreen and comes back through onActivityResult, while fullPopShown, isScrolling
 * and lastNotifiedPosition are shared by the listeners and inner tasks.
 */
package com.galvidex.mango.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.CoreConversationScreen;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.util.UIHelper.Dialog;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.activities.MangoProfileDetailsScreen.ProfileType;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.fragments.MangoConversationInputFragment;
import com.galvidex.mango.fragments.creation.ContentBarComposeFragment;
import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment.SearchRequest;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings.ToolsSettings;
import com.galvidex.coreui.view.BackButtonView;
import com.galvidex.mango.views.ContactNames;
import com.galvidex.mango.views.ConversationMangoBubbleItem;
import com.galvidex.mango.views.ConversationProfileView;
import com.galvidex.mango.views.FlickOutPager;
import com.galvidex.mango.views.PressAndHoldLayout;
import com.galvidex.mango.views.PullerView;
import com.galvidex.mango.views.TeabagNotificationMessageRead;
import com.galvidex.mango.views.TeabagNotificationMessageReceived;
import com.galvidex.mango.views.TeabagNotificationMessageUndelivered;
import com.galvidex.mango.views.layers.LayerText;
import com.pop.messenger.R;
import com.alronex.hub.Provides;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AbstractRichMessageSender;
import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.BingCategories.BingCategory;
import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.CanvasHelper;
import unnamed.AddressBookBase.CheckedPingerAddress;
import unnamed.Checks;
import android.support.v4.content.Loader;
import unnamed.ContactIdentifier;
import unnamed.ContactRepository;
import unnamed.ContentBarController;
import unnamed.ContentBarType;
import unnamed.ContentType;
import unnamed.ConversationClickListener;
import unnamed.ConversationCursorAdapter;
import unnamed.ConversationFullPopDispatchAction;
import unnamed.ConversationHideAction;
import unnamed.ConversationIntentHandler;
import unnamed.ConversationItemLongClickListener;
import unnamed.ConversationMessageRunnable;
import unnamed.ConversationPageChangeListener;
import unnamed.ConversationRefreshAction;
import unnamed.ConversationResumeRunnable;
import unnamed.ConversationScrollListener;
import unnamed.ConversationScrollToMessageRunnable;
import unnamed.ConversationShowRunnable;
import unnamed.ConversationSoftKeyboardAction;
import unnamed.ConversationTouchListener;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils.AudioFeature;
import unnamed.FontManager2.FontType;
import unnamed.GetUsersInfoRequest;
import unnamed.GetUsersInfoRequest.UsersInfoResponse;
import unnamed.GroupMember;
import com.galvidex.mango.views.AbstractConversationItem.GroupMembersProvider;
import unnamed.ITunesTopSongsProvider;
import unnamed.ImageComboMessage;
import unnamed.ImageContent;
import unnamed.ImageSearchLoader.SearchNetwork;
import unnamed.ImageShareTask;
import unnamed.OffnetInviteTask;
import unnamed.InviteTextRequest.InvitePurpose;
import unnamed.KeyboardManager;
import unnamed.KeyboardStateDecider;
import unnamed.Layer;
import unnamed.LightContent;
import unnamed.LightMessage;
import unnamed.MangoContact;
import unnamed.MangoImageItem;
import unnamed.MangoMessageSenderFactory;
import unnamed.MangoTrackingRequest;
import unnamed.MangoVideoContent;
import unnamed.MarkAsReadHelper;
import unnamed.MediaObject;
import unnamed.MediaPagerAdapter;
import unnamed.MessageStatus;
import unnamed.MessageUtils;
import unnamed.MiscHelpers.ImageKeyHelper;
import unnamed.MiscHelpers.MangoMessageCursorHelper;
import unnamed.MiscHelpers.MediaCursorHelper;
import unnamed.MiscHelpers.PhoneNumberValidator;
import unnamed.MiscHelpers.ProfileIntentHelper;
import unnamed.MiscHelpers.ShareIntentHelper;
import unnamed.NetworkRequest;
import unnamed.CursorAdapterBase;
import unnamed.NotificationHelper;
import unnamed.ParserRegistry;
import unnamed.PendingMessagesRunnable;
import unnamed.PhoneAddress;
import unnamed.PreviewImageMedia;
import unnamed.RequestCallback;
import unnamed.UnsentMessageListener;
import unnamed.RichMessageBase;
import unnamed.RingtoneItem;
import unnamed.ScreenConfig;
import unnamed.ScreenConfigListenerRegistrar;
import unnamed.SerializableBundle;
import unnamed.SocialApplication;
import unnamed.SizedImageLoader;
import unnamed.SizedLayer;
import unnamed.SpecialConversation;
import unnamed.TextLayer;
import unnamed.ThemeItem;
import unnamed.ThreadExtraSaveTask;
import unnamed.TonePlayer;
import unnamed.VideoComboMessage;
import unnamed.VideoContent;

public class ConversationScreen extends CoreConversationScreen implements
	PopupMenu.OnMenuItemClickListener, ConversationCursorAdapter.ItemActionListener, ContentBarComposeFragment.SendListener,
	ContentCreationFragment.FullPopListener, ContentCreationFragment.PressAndHoldProvider, ContentCreationFragment.MessageSender,
	ContentCreationFragment.ProgressListener, FullCanvasInputFragment.BackPressHandler, ToolsAreaCameraFragment.VideoIdProvider,
	FlickOutPager.FlickUpListener, LayerText.CanvasTextListener, ContentBarController.Callback,
	UnsentMessageListener, GroupMembersProvider, RequestCallback
{
	/**
	 * Set by event 4006 when arg2 is not -1. While it stays true, every onItemsLoaded posts a
	 * PendingMessagesRunnable. showExpiredMessageDialog clears it once the received overlay is
	 * shown.
	 */
	private boolean hasPendingRefresh;
	/**
	 * Contact for a one-to-one username conversation. It comes from the intent bundle in
	 * readIntentExtras or from ContactLoadTask, and it may stay null; openProfileDetails passes it
	 * into the profile intent.
	 */
	private MangoContact remoteContact;
	/**
	 * Chooses the profile type in openProfileDetails: MANGO_LOCAL when true, MANGO_REMOTE when
	 * false. onCreate sets it from isMangoContact() when a contact was passed in. It is also set
	 * true when none was passed, after a send through shareTo, and on request code 9 with result
	 * 3. ContactLoadTask clears it only for a server match.
	 */
	private boolean needsContactLoad = false;
	/**
	 * Message id taken from the launching intent, -1 when the extra is absent. Every non-first
	 * load resets it to -1, so it only applies to the scroll that follows the first load.
	 */
	private long messageId;
	/**
	 * Turned on by CursorCallbacks after each finished load when isPingerConversation() holds. The
	 * static helpers also read and write it.
	 */
	private boolean autoScroll;

	/**
	 * Starts at -1. lastPosition() overwrites it with the adapter's last index on every call: 12
	 * rows give 11, and an empty adapter gives -1.
	 */
	private int cachedCount = -1;
	/**
	 * Set by onConversationChanged while the fragment is in full pop mode. The next onItemsLoaded
	 * consumes it and always clears it.
	 */
	private boolean pendingScrollToBottom;

	/**
	 * Copied from the intent bundle by readReuseCanvasExtra; false when there is no bundle.
	 */
	private boolean isFullPop;
	/**
	 * True while the full pop pager is visible. It drives back handling, the menu key, the
	 * "FullPopFullScreen" provider, the name text and whether the contact picture opens details.
	 */
	private boolean fullPopShown;
	/**
	 * Set on every resume. The next load then records the current last row as
	 * lastNotifiedPosition, so rows already present do not raise the received overlay.
	 */
	private boolean resumed;

	private TeabagNotificationMessageRead readNotification;
	private TeabagNotificationMessageReceived receivedNotification;
	private TeabagNotificationMessageUndelivered undeliveredNotification;
	/**
	 * Last row pair reported by getLastPositionInfo: a position and a long. Only a larger long
	 * than the stored one counts as a newer row in showExpiredMessageDialog.
	 */
	private Pair<Integer, Long> lastNotifiedPosition;
	private ContentCreationFragment contentFragment;
	private MangoConversationInputFragment inputFragment;
	private MediaPagerAdapter pagerAdapter;
	private FlickOutPager fullPopPager;
	private ConversationCursorAdapter conversationAdapter;
	private ConversationProfileView profileView;
	private PullerView pullerView;
	private BackButtonView backArrow;
	private MarkAsReadHelper markAsReadHelper;
	/**
	 * Built with the group flag in setupListView. onItemsLoaded feeds it the cursor and contact
	 * map so it can report a pending status update for the read overlay.
	 */
	private MessageStatus notificationHelper;
	private View threeDotsView;
	private ScreenConfigListenerRegistrar screenConfigRegistrar;
	/**
	 * Off-screen image used only as the load target in loadFullPopImage. Its tag is cleared before
	 * each load so every prefetch starts a new load.
	 */
	private ImageView dummyImage;
	/**
	 * True whenever the list scroll state is not idle; ScrollListener writes it.
	 */
	private boolean isScrolling;
	/**
	 * Copied from the intent bundle. It stops phone recipients from being selected or shown in
	 * onRecipientResolved, and it rules out the native-send case in shouldShowNativeSend.
	 */
	private boolean isOnNet;

	// Static accessors to the screen's state
	public static ConversationCursorAdapter getConversationAdapter(ConversationScreen screen)
	{
		// Each static helper below reads a field of the given screen or calls one of its private
		// methods. Several of them return the same listView under different names.
		return screen.conversationAdapter;
	}

	public static ListView accessListView(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static ListView listViewOf(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static MarkAsReadHelper getMarkAsReadHelper(ConversationScreen screen)
	{
		return screen.markAsReadHelper;
	}

	public static ListView getList(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static View getThreeDotsView(ConversationScreen screen)
	{
		return screen.threeDotsView;
	}

	public static void refreshNotificationText(ConversationScreen screen)
	{
		// Reaches the private updateNotificationText, which shows the title only while the pager
		// is visible.
		screen.updateNotificationText();
	}

	public static long getMessageId(ConversationScreen screen)
	{
		return screen.messageId;
	}

	public static ListView listOf(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static void pressBack(ConversationScreen screen)
	{
		screen.onBackButtonPressed();
	}

	public static ListView conversationList(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static void checkReceivedMessage(ConversationScreen screen)
	{
		// Delegates to showExpiredMessageDialog, which decides whether the new-message overlay
		// appears.
		screen.showExpiredMessageDialog();
	}

	public static boolean isAutoScroll(ConversationScreen screen)
	{
		return screen.autoScroll;
	}

	public static ListView messageList(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static BackButtonView getBackArrow(ConversationScreen screen)
	{
		return screen.backArrow;
	}

	public static ContentCreationFragment getContentFragment(ConversationScreen screen)
	{
		return screen.contentFragment;
	}

	public static boolean checkPingerConversation(ConversationScreen screen)
	{
		return screen.isPingerConversation();
	}

	public static ListView listViewFor(ConversationScreen screen)
	{
		return screen.listView;
	}

	public static boolean wasOpenedAsFullPop(ConversationScreen screen)
	{
		return screen.isFullPop;
	}

	public static boolean setAutoScroll(ConversationScreen screen, boolean autoScroll)
	{
		screen.autoScroll = autoScroll;
		// Returns the value it just stored, so a caller can use the assignment inline.
		return autoScroll;
	}

	@Override
	protected ConversationLoaderCallbacks createLoaderCallbacks()
	{
		// showPingerTitle only builds a CursorCallbacks. That loader callback adds the autoScroll
		// switch after each load.
		return showPingerTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The keyboard stays open only when readIntentExtras set the force flag; the flag needs an
		// addressing launch with the keyboard already showing.
		if (!ToolsSettings.getForceShowKeyboardFirstLoad())
		{
			KeyboardStateDecider.getInstance().collapseKeyboard();
		}
		// readReuseCanvasExtra also fills isOnNet and isFullPop, so those flags are ready before
		// onRecipientResolved or any send logic reads them. The static canvas flag stays set until
		// onDestroy clears it, and onMediaBytesLoaded skips state restore while it is true.
		CanvasHelper.canvasEnabled = readReuseCanvasExtra(getIntent());
		screenConfigRegistrar = new ScreenConfigListenerRegistrar();

		// Only one-to-one username conversations resolve a contact. With a contact from the
		// intent, isMangoContact() decides needsContactLoad. Without one, the flag is true until
		// ContactLoadTask finishes in the background with the recipient value.
		if (recipient.getType() == ContactIdentifier.ContactIdentifierType.USERNAME && !isGroup)
		{
			if (remoteContact != null)
			{
				needsContactLoad = remoteContact.isMangoContact();
			}
			else
			{
				needsContactLoad = true;
				new ContactLoadTask().execute(recipient.getValue());
			}
		}

		ITunesTopSongsProvider.getInstance().refreshTopSongs();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registers this screen as a hub provider, so the @Provides value "FullPopFullScreen" can
		// be obtained. onPause unregisters it, so the two calls stay paired across the lifecycle.
		CProviderHub.HUB.register(this);
		resumed = true;
		screenConfigRegistrar.register(true);
		updateProfileView();
		// Marks this thread as the one currently open in the application; onStop clears it again.
		MangoApplication.getInstance().setCurrentConversationThreadId(threadId);
		// The resume work runs 100 ms later through the handler, after the layout from this pass
		// has settled.
		handler.postDelayed(new ConversationResumeRunnable(this), 100);
	}

	@Override
	public void onPause()
	{
		// Listeners of "SaveState" fill this bundle before super.onPause tears anything down. It
		// is then serialized and saved for this thread on a background task. onMediaBytesLoaded
		// reads a SerializableBundle back and dispatches it as "RestoreState".
		SerializableBundle state = new SerializableBundle();
		CEventHub.HUB.dispatch(state, "SaveState");
		super.onPause();
		CProviderHub.HUB.unregister(this);
		screenConfigRegistrar.unregister(false);
		new ThreadExtraSaveTask(threadId, state.serialize()).execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// contentFragment is assigned in setupListView, so teardown relies on that having run. The
		// static canvas flag and helper are reset here so the next screen starts without a reused
		// canvas.
		contentFragment.clearListeners();
		CanvasHelper.canvasEnabled = false;
		CanvasHelper.cleanup();
	}

	@Override
	public void readIntentExtras(Intent intent)
	{
		// The optional bundle carries the remote contact and the keyboard flag. messageId falls
		// back to -1 when missing. All fields are filled before the base class reads the intent.
		final Bundle extras = intent.getBundleExtra("extra_optional_bundle");
		if (extras != null)
		{
			remoteContact = extras.getParcelable("remote_contact_info");
			ToolsSettings.setForceShowKeyboardFirstLoad(extras.getBoolean("extra_from_addressing", false) && KeyboardManager.getInstance().isKeyboardShowing());
		}
		messageId = intent.getLongExtra("messageId", -1);
		super.readIntentExtras(intent);
	}

	@Override
	public void setupListView()
	{
		// The full pop pager gets its adapter and listeners before the list exists. onItemsLoaded
		// later swaps the same cursor into pagerAdapter, so pager pages and list rows come from
		// one source.
		fullPopPager = (FlickOutPager) findViewById(R.id.full_pop_pager);
		fullPopPager.setOnFlickUpListener(this);
		pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
		fullPopPager.setAdapter(pagerAdapter);
		fullPopPager.setOnPageChangeListener(new ConversationPageChangeListener(this));

		RelativeLayout root = (RelativeLayout) findViewById(R.id.conversation_root_view);
		profileView = (ConversationProfileView) findViewById(R.id.conversation_profile);
		profileView.getContactPicture().setOnClickListener(this);
		pullerView = (PullerView) findViewById(R.id.canvas_puller);
		dummyImage = (ImageView) findViewById(R.id.dummy_image);

		receivedNotification = (TeabagNotificationMessageReceived) findViewById(R.id.received_notification_overlay_id);
		readNotification = (TeabagNotificationMessageRead) findViewById(R.id.read_notification_overlay_id);
		undeliveredNotification = (TeabagNotificationMessageUndelivered) findViewById(R.id.undelivered_notification_overlay_id);

		FragmentManager fm = getSupportFragmentManager();
		// A fragment already in the holder is reused, and only a newly created one gets its
		// listeners and sender wired here. addListener and setBackPressHandler below run in both
		// cases.
		contentFragment = (ContentCreationFragment) fm.findFragmentById(R.id.creation_fragment_holder);
		if (contentFragment == null)
		{
			contentFragment = new ContentCreationFragment();
			contentFragment.setFullPopMode(false);
			contentFragment.setCurrentPreviewListener(this);
			contentFragment.setMessageSender(this);
			contentFragment.setFullPopFlag(isNonPingerConversation());
			contentFragment.setFullPopListener(this);
			contentFragment.setupViews(fm, this);
			// Set after setupViews: its first module reports before the list and canvas exist.
			contentFragment.setProgressListener(this);
		}

		// The bus events are registered before the base list setup, so loads started by it cannot
		// outrun the handlers in onSuccessMessage.
		registerEventListeners();
		receivedNotification.setOnClickListener(this);
		super.setupListView();
		// The base createScrollListener returns null, and this inner ScrollListener takes over
		// scrolling: prefetch, read marking and the scroll flags.
		listView.setFastScrollEnabled(false);
		listView.setOnScrollListener(new ScrollListener());
		// Touch events first pass through ConversationTouchListener, which has this gesture
		// detector built on ConversationScrollListener.
		GestureDetector gestureDetector = new GestureDetector(this, new ConversationScrollListener(this));
		listView.setOnTouchListener(new ConversationTouchListener(this, gestureDetector));
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(new ConversationItemLongClickListener(this));

		// Both helpers must exist before the first load, because onItemsLoaded uses them without
		// null checks.
		markAsReadHelper = new MarkAsReadHelper(threadId);
		notificationHelper = new MessageStatus(isGroup);

		backArrow = (BackButtonView) findViewById(R.id.back_arrow);
		backArrow.setOnClickListener(new ConversationClickListener(this));

		contentFragment.addListener(profileView);
		contentFragment.addListener(pullerView);
		// Moves the puller and the received overlay above the list in the root layout's drawing
		// order.
		root.bringChildToFront(pullerView);
		root.bringChildToFront(receivedNotification);
		threeDotsView = findViewById(R.id.iv_three_dots);
		threeDotsView.setOnClickListener(this);
		contentFragment.setBackPressHandler(this);
	}

	/**
	 * Returns the reuse-canvas extra and, as a side effect, sets isOnNet and isFullPop. Without a
	 * bundle it returns false and leaves both flags false.
	 */
	private boolean readReuseCanvasExtra(Intent intent)
	{
		Bundle extras = intent.getBundleExtra("extra_optional_bundle");
		if (extras != null)
		{
			boolean reuseCanvas = extras.getBoolean("extra_should_reuse_canvas");
			isOnNet = extras.getBoolean("extra_is_on_net");
			isFullPop = extras.getBoolean("extra_is_full_pop");
			return reuseCanvas;
		}
		return false;
	}

	@Override
	protected void onRecipientResolved(ContactIdentifier recipient)
	{
		// Only applies to off-net phone recipients. A number that passes isValidUsNumber is marked
		// selected, any other is made visible. onResult later treats a selected phone recipient
		// with response code other than 1 as a candidate for native sending.
		if (recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE && !isOnNet)
		{
			PhoneAddress phoneRecipient = (PhoneAddress) recipient;
			if (PhoneNumberValidator.isValidUsNumber(recipient.getValue()))
			{
				phoneRecipient.setSelected(true);
			}
			else
			{
				phoneRecipient.setVisible(true);
			}
		}
	}

	private void registerEventListeners()
	{
		// Event 4006 is registered with priority -1, the other events with default registration.
		// The events are handled in onSuccessMessage.
		EventBus.getInstance().registerWithPriority(4006, this, -1);
		EventBus.getInstance().register(1101, this);
		EventBus.getInstance().register(11801, this);
		EventBus.getInstance().register(11702, this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MangoApplication.getInstance().clearCurrentConversationThreadId();
	}

	@Override
	public void updateParticipants(Map<String, String> participants)
	{
		super.updateParticipants(participants);
		// The participant map is shared with ContactNames and the pager's fragment arguments, so
		// list bubbles and full pop pages show the same names.
		ContactNames.set(participants);
		pagerAdapter.setFragmentArgs(participants);
	}

	@Override
	public boolean onSuccessMessage(Message message)
	{
		switch (message.what)
		{
			// In a group, the members are reloaded when the event's username array contains the
			// recipient value. The break leaves only the loop, so a name listed twice still
			// reloads once.
			case 1101:
				if (isGroup)
				{
					String[] usernames = (String[]) message.obj;
					String myUsername = recipient.getValue();
					for (String username : usernames)
					{
						if (myUsername.equals(username))
						{
							AppLogger.getLogger().info("ConversationScreen: " + message.what + " received, loadGroupMembers");
							loadGroupMembers();
							break;
						}
					}
				}
				break;
			// arg2 of -1 is ignored. Any other value flags a pending refresh for the next load and
			// reloads group members right away.
			case 4006:
				if (message.arg2 != -1)
				{
					hasPendingRefresh = true;
					if (isGroup)
					{
						loadGroupMembers();
					}
				}
				break;
			// Send is disabled and the canvas reset before the dialog appears. The text goes into
			// the dialog arguments under "extra_international_message_text", the key
			// onDialogButtonClicked reads back.
			case 11702:
				contentFragment.setSendButtonEnabled(false);
				contentFragment.resetCanvas();
				String text = (String) message.obj;
				DialogFragment df = Dialog.createMessageDialogWithNegative(
					getString(R.string.international_send_dialog_text),
					getString(R.string.international_send_dialog_title),
					0,
					getString(R.string.international_send_link_button),
					getString(R.string.cancel));
				Bundle dialogArgs = df.getArguments();
				if (dialogArgs == null)
				{
					dialogArgs = new Bundle();
				}

				dialogArgs.putString("extra_international_message_text", text);
				Dialog.showDialog(getSupportFragmentManager(), df, "dialog_tag_send_international");
				break;
		}

		// Every case falls through to the base handler, so these events also get its default
		// processing.
		return super.onSuccessMessage(message);
	}

	/**
	 * Left empty: read marking happens in ScrollListener through markAsReadHelper as rows come
	 * into view.
	 */
	@Override
	protected void markMessagesAsRead()
	{
	}

	@Provides("FullPopFullScreen")
	public boolean isFullPopFullScreen()
	{
		return fullPopShown;
	}

	@Override
	protected void onItemsLoaded(Cursor result, boolean first)
	{
		// The pager cursor is swapped first, so pager indices match the rows the rest of this
		// method reads.
		pagerAdapter.swapCursor(result);
		// The keyboard decision is scheduled only on the first load, and only when the
		// force-keyboard flag is off.
		if (first && !ToolsSettings.getForceShowKeyboardFirstLoad())
		{
			KeyboardStateDecider.getInstance().scheduleDecision();
		}
		// A change seen in full pop mode posts one refresh action after the reload, then the flag
		// is cleared either way.
		if (pendingScrollToBottom)
		{
			if (contentFragment.isFullPopMode())
			{
				handler.post(new ConversationRefreshAction(this, this));
			}
			pendingScrollToBottom = false;
		}

		// Both helpers read the adapter's cursor, so this step assumes the base class has already
		// swapped it.
		markAsReadHelper.collectUnreadIds(conversationAdapter.getCursor());
		notificationHelper.updateStatuses(getBaseContext(), conversationAdapter.getCursor(), conversationAdapter.getContactMap());
		// The read overlay only appears in full pop mode, and only when the status helper reports
		// a pending update.
		if (contentFragment.isFullPopMode() && notificationHelper.hasPendingUpdate())
		{
			readNotification.setValues(isGroup, notificationHelper.getLatestStatus());
			readNotification.show();
		}

		// The first load after a resume records the current last row as the baseline for
		// showExpiredMessageDialog.
		if (resumed)
		{
			lastNotifiedPosition = conversationAdapter.getLastPositionInfo();
			resumed = false;
		}

		// The first load scrolls to the target message after 50 ms. Later loads drop messageId and
		// show or hide the undelivered overlay by isLastOpen(); if shouldShowNativeSend() also
		// holds, send is disabled.
		if (first)
		{
			listView.postDelayed(new ConversationScrollToMessageRunnable(this), 50);
		}
		else
		{
			messageId = -1;
			if (conversationAdapter.isLastOpen())
			{
				undeliveredNotification.show();
				if (shouldShowNativeSend())
				{
					contentFragment.setSendButtonEnabled(false);
				}
			}
			else
			{
				undeliveredNotification.hide();
			}
		}

		if (hasPendingRefresh)
		{
			// Posted again after every load while hasPendingRefresh stays true, with a 222 ms
			// delay.
			handler.postDelayed(new PendingMessagesRunnable(this, this), 222);
		}
		conversationAdapter.loadPendingIds();
	}

	private void showExpiredMessageDialog()
	{
		// Requires a last row (position not -1). It also needs no earlier notification, a larger
		// long than the notified one, or an overlay already active. Example: notified (10, 500),
		// new last (11, 700), visible rows 0..8: row 11 is off-screen, so the overlay shows and
		// (11, 700) is stored.
		Pair<Integer, Long> lastInfo = conversationAdapter.getLastPositionInfo();
		int lastPosition = lastInfo.first;
		if (lastPosition != -1 && (lastNotifiedPosition == null
		|| lastInfo.second > lastNotifiedPosition.second || receivedNotification.isActive()))
		{
			int firstVisible = listView.getFirstVisiblePosition();
			// The last visible position is capped at the adapter count, since the list can report
			// footer positions beyond it.
			int lastVisible = Math.min(listView.getLastVisiblePosition(), conversationAdapter.getCount());
			boolean visible = lastPosition >= firstVisible && lastPosition <= lastVisible;

			Cursor cursor = conversationAdapter.getCursorAt(lastPosition);
			// Nothing happens when the overlay cannot bind the row. A row already on screen only
			// refreshes the app widgets and does not update lastNotifiedPosition.
			if (receivedNotification.bindCursor(cursor))
			{
				if (!visible)
				{
					lastNotifiedPosition = lastInfo;
					if (!receivedNotification.isActive())
					{
						// The back arrow is hidden while the overlay shows. The pending refresh is
						// cleared because the overlay now covers the new row.
						backArrow.setVisibility(View.GONE);
						receivedNotification.showWithCallback(new ConversationShowRunnable(this));
						hasPendingRefresh = false;
					}
				}
				else
				{
					NotificationHelper.getInstance().refreshAppWidgets();
				}
			}
		}
	}

	@Override
	public void onMediaBytesLoaded(byte[] mediaBytes)
	{
		super.onMediaBytesLoaded(mediaBytes);
		// Saved state is restored only when the canvas is not reused. "CanvasRestoreComplete" is
		// sent even when the bytes fail to deserialize, so listeners waiting for it are never left
		// hanging.
		if (!CanvasHelper.canvasEnabled)
		{
			SerializableBundle restored = SerializableBundle.deserialize(mediaBytes);
			if (restored != null)
			{
				CEventHub.HUB.dispatch(restored, "RestoreState");
			}
			CEventHub.HUB.dispatch("CanvasRestoreComplete");
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.read_notification_overlay_id:
				readNotification.hide();
				break;
			case R.id.iv_three_dots:
				clearInstantReplyExtra();
				break;
			case R.id.received_notification_overlay_id:
				// Jumps to the row after the last notified one: notified at 11 goes to 12. Full
				// pop mode scrolls and shows the compose touch, the normal list uses setSelection.
				// The overlay is hidden in both modes.
				int nextMessagePosition = lastNotifiedPosition.first + 1;
				if (contentFragment.isFullPopMode())
				{
					scrollToPosition(nextMessagePosition);
					contentFragment.showComposeTouch();
				}
				else
				{
					listView.setSelection(nextMessagePosition);
				}
				receivedNotification.hide();
				break;
			case R.id.contact_picture:
				// Details open only when the conversation is not special, the font picker is
				// closed and the pager is hidden. Groups go to group details, everyone else to
				// profile details.
				if (!hasSpecialConversation() && !CProviderHub.HUB.obtain(Boolean.class, "FontPickerDisplayed") && !fullPopShown)
				{
					if (isGroup)
					{
						openGroupDetails();
					}
					else
					{
						openProfileDetails();
					}
				}
				break;
			default:
				super.onClick(view);
		}
	}

	/**
	 * Shows the full pop popup menu anchored on the three-dots view, with the details entry
	 * hidden. onMenuItemClick handles the choice against the current pager page.
	 */
	private void clearInstantReplyExtra()
	{
		PopupMenu popup = new PopupMenu(this, threeDotsView);
		popup.inflate(R.menu.full_screen_full_pop_menu);
		popup.getMenu().findItem(R.id.full_screen_full_pop_menu_details).setVisible(false);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The menu key opens the same popup only while the pager is full screen; otherwise the
		// base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_MENU && isFullPopFullScreen())
		{
			clearInstantReplyExtra();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// The pager index is mapped to a list row through positionAt before any action. Copy and
		// delete consume the click. Save and share break out and return false.
		int position = fullPopPager.getCurrentItem();
		int listPosition = pagerAdapter.positionAt(position);
		switch (item.getItemId())
		{
			case R.id.full_screen_full_pop_menu_copy:
				copyMessage(listPosition);
				return true;
			case R.id.full_screen_full_pop_menu_save:
				saveMessageMedia(listPosition);
				break;
			case R.id.full_screen_full_pop_menu_share:
				shareMessage(listPosition);
				break;
			case R.id.full_screen_full_pop_menu_delete:
				deleteMessageAt(listPosition);
				// Resetting the adapter rebuilds the pages after the delete. A count of 1 closes
				// the pager without animation. Otherwise index 0 moves to 1 and any other index
				// moves back one, so deleting page 3 lands on page 2.
				fullPopPager.setAdapter(pagerAdapter);
				if (pagerAdapter.getCount() == 1)
				{
					setFullPopVisible(false, false);
				}
				else
				{
					if (position < 1)
					{
						position += 1;
					}
					else
					{
						position -= 1;
					}
					fullPopPager.setCurrentItem(position);
				}
				return true;
		}
		return false;
	}

	private void updateProfileView()
	{
		if (!isGroup)
		{
			// For special conversations the profile shows the special sender id instead of the raw
			// recipient value; the phone flag still comes from the recipient type.
			SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(recipient.getValue());
			boolean isSpecialConversation = specialConversation != null;
			String senderId = isSpecialConversation ? specialConversation.getSenderId() : recipient.getValue();
			profileView.setSingleValues(senderId, recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE, title);
			updateNotificationText();
		}
	}

	@Override
	public void onParticipantsLoaded(List<GroupMember> participants, String groupName)
	{
		super.onParticipantsLoaded(participants, groupName);
		// Group values replace the single-contact values set in updateProfileView, which returns
		// early for groups.
		profileView.setGroupValues(participants, groupName);
		updateNotificationText();
	}

	private void updateNotificationText()
	{
		PTextView notificationText = profileView.getNameText();
		// The name text shows the title in white only while the pager is visible, and is hidden
		// otherwise.
		if (fullPopShown)
		{
			notificationText.setText(title);
			notificationText.setTextColor(Color.WHITE);
			notificationText.setVisibility(View.VISIBLE);
		}
		else
		{
			notificationText.setVisibility(View.GONE);
		}
	}

	@Override
	protected AbstractRichMessageSender createMessageSender()
	{
		// Every send from this screen goes through the MANGO_IMAGE sender from the factory.
		return MangoMessageSenderFactory.getSender(ContentType.MANGO_IMAGE);
	}

	@Override
	public ConversationIntentHandler createInputFragment(String tag)
	{
		// The default tag below matches this one, so the default input is the
		// MangoConversationInputFragment kept in inputFragment, which send() uses.
		if("conversation_input_tag".equals(tag))
		{
			inputFragment = new MangoConversationInputFragment();
			return inputFragment;
		}
		return super.createInputFragment(tag);
	}

	@Override
	protected String getDefaultInputTag()
	{
		return "conversation_input_tag";
	}

	/**
	 * No picker button id and no primary button; the header picture and contact text hooks below
	 * are left empty.
	 */
	@Override
	protected int pickerButtonId()
	{
		return 0;
	}

	@Override
	protected boolean showsPrimaryButton()
	{
		return false;
	}

	@Override
	protected void refreshHeaderPicture() { }

	@Override
	protected void updateContactText() { }

	@Override
	protected CursorAdapterBase createAdapter()
	{
		// The adapter is kept in a field so the list, menus and share paths can read rows by
		// position. This screen acts as its resend listener, its group members provider and its
		// item action listener.
		conversationAdapter = new ConversationCursorAdapter(this, isGroup);
		conversationAdapter.setResendListener(this);
		conversationAdapter.setGroupMembersProvider(this);
		conversationAdapter.setListener(this);
		return conversationAdapter;
	}

	/**
	 * Despite its name, it only creates the loader callbacks below.
	 */
	protected ConversationScreen.CursorCallbacks showPingerTitle()
	{
		return new CursorCallbacks();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Request 9 comes from openProfileDetails. Result 2 closes the conversation. Result 3
			// forces the local profile type next time.
			case 9:
				if (resultCode == 2)
				{
					finish();
				}
				else if (resultCode == 3)
				{
					needsContactLoad = true;
				}
				break;
			// Request 10 comes from forwardMessage. A message id of 0 or more shares that message;
			// otherwise the last row, or the press-and-hold content, is shared.
			case 10:
				if (resultCode == RESULT_OK)
				{
					String packageName = data.getStringExtra("extra_app_package_name");
					String activityName = data.getStringExtra("extra_app_class_name");
					long messageId = data.getLongExtra("extra_shared_message_id", -1);
					boolean pressAndHold = false;
					if (data.hasExtra("extra_press_and_hold"))
					{
						pressAndHold = data.getBooleanExtra("extra_press_and_hold", false);
					}

					if (messageId >= 0)
					{
						shareToAppWithMessage(packageName, activityName, messageId, pressAndHold);
					}
					else
					{
						shareToApp(packageName, activityName, pressAndHold);
					}
				}
				break;
			// Request 11 comes from the international send dialog and shares plain text through
			// the chosen app.
			case 11:
				if (resultCode == RESULT_OK)
				{
					String messageText = data.getStringExtra("extra_international_message_text");
					String packageName = data.getStringExtra("extra_app_package_name");
					String activityName = data.getStringExtra("extra_app_class_name");
					String appName = data.getStringExtra("extra_app_name");
					shareTextToApp(packageName, activityName, appName, messageText);
				}
				break;
		}
	}

	private void shareToApp(String packageName, String activityName, boolean isPressAndHold)
	{
		// A -1 id makes shareToAppWithMessage fall back to the last row.
		shareToAppWithMessage(packageName, activityName, -1, isPressAndHold);
	}

	private void shareToAppWithMessage(String packageName, String activityName, long messageId, boolean isPressAndHold)
	{
		// Outside press-and-hold, the row is found by id, or the last row when the id is negative,
		// and the share depends on its item type. Press-and-hold hands the intent to the
		// fragment's shareMore. When the position is out of range nothing is shared.
		Intent intent = ShareIntentHelper.createShareIntent(packageName, activityName, !isPressAndHold);
		if (!isPressAndHold)
		{
			int position;
			if (messageId >= 0)
			{
				position = conversationAdapter.findPosition(messageId);
			}
			else
			{
				position = lastPosition();
			}
			Cursor cursor = conversationAdapter.getCursorAt(position);
			if (position >= 0 && position < conversationAdapter.getCount())
			{
				switch (conversationAdapter.getItemType(cursor))
				{
					case MANGO_IMAGE:
						// Column 19 holds preview JSON, and its local path is the file that is
						// shared. The package-name check enables the special handling for that one
						// app.
						String preview = cursor.getString(19);
						String url = TextUtils.isEmpty(preview) ? null : PreviewImageMedia.fromJson(preview).getLocalPath();
						if (!TextUtils.isEmpty(url))
						{
							new ImageShareTask(this, getSupportFragmentManager(), intent, null, url,
							packageName.contains("instagram"), false, false)
								.execute();
						}
						break;
					case SMTP_REPLIES:
						new ShareTask(this, cursor, intent, null).execute();
						break;
					case UNSUPPORTED:
					case MANGO_VIDEO:
						// Video and unsupported rows share the message media URL; the last flag
						// marks the task as a video share.
						url = MangoMessageCursorHelper.getMessageMediaUrl(cursor);
						if (!TextUtils.isEmpty(url))
						{
							new ImageShareTask(this, getSupportFragmentManager(), intent, null, url, false, false, true)
								.execute();
						}
				}
			}
		}
		else
		{
			contentFragment.shareMore(intent, packageName.contains("instagram"));
		}
	}

	private void shareTextToApp(String packageName, String activityName, String appName, String text)
	{
		// The event records the app name, or "Native" when none came back.
		AnalyticsManager.getInstance().logWarehouseEvent("POP Message Send", TextUtils.isEmpty(appName) ? "Native" : appName);
		Intent shareIntent = ShareIntentHelper.createComponentIntent(packageName, activityName);
		ShareIntentHelper.shareText(this, shareIntent, text);
	}

	private boolean isListScrolling()
	{
		return isScrolling;
	}

	@Override
	public void onGroupUpdated()
	{
	}

	private int lastPosition()
	{
		// With 12 rows this gives 11. An empty adapter gives -1, which fails the bounds check in
		// shareToAppWithMessage.
		cachedCount = conversationAdapter.getCount() - 1;
		return cachedCount;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only the message list gets the context menu, which reuses the full pop menu layout.
		if (view.getId() == android.R.id.list)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.full_screen_full_pop_menu, menu);
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu)
	{
		// Bubble items are dismissed when the menu closes, so highlights from a long press do not
		// stay behind.
		ConversationMangoBubbleItem.dismissAll();
		super.onContextMenuClosed(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Each action uses the position the adapter currently holds; details opens the pager at
		// that row. The return value always comes from the base class.
		switch (item.getItemId())
		{
			case R.id.full_screen_full_pop_menu_copy:
				copyMessage(conversationAdapter.getPosition());
				break;
			case R.id.full_screen_full_pop_menu_save:
				saveMessageMedia(conversationAdapter.getPosition());
				break;
			case R.id.full_screen_full_pop_menu_share:
				shareMessage(conversationAdapter.getPosition());
				break;
			case R.id.full_screen_full_pop_menu_delete:
				deleteMessageAt(conversationAdapter.getPosition());
				break;
			case R.id.full_screen_full_pop_menu_details:
				openFullPop(conversationAdapter.getPosition());
				break;
		}
		return super.onContextItemSelected(item);
	}

	public void deleteMessageAt(int position)
	{
		// Ignored while the list is moving or the position is outside the adapter. lastPosition
		// excludes header and footer rows: 22 rows with one header and one footer give 19. If row
		// 19 is also the first visible row, the list first scrolls to 18.
		if (!isListScrolling() && position >= 0 && position < conversationAdapter.getCount())
		{
			int lastPosition = listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount() - 1;
			if (position == listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()
			&& position == lastPosition)
			{
				listView.smoothScrollToPosition(position - 1);
			}
			// Column 0 of the row supplies the message id to delete.
			long messageId = conversationAdapter.getCursorAt(position).getLong(0);
			deleteMessage(messageId);
		}
	}

	public void saveMessageMedia(int position)
	{
		if (!isListScrolling())
		{
			// Mirrors the share path without a share intent. The two-argument ShareTask
			// constructor saves to the gallery instead of forwarding.
			Cursor cursor = conversationAdapter.getCursorAt(position);
			if (position >= 0 && position < conversationAdapter.getCount())
			{
				switch (conversationAdapter.getItemType(cursor))
				{
					case MANGO_IMAGE:
						String preview = cursor.getString(19);
						String url = TextUtils.isEmpty(preview) ? null : PreviewImageMedia.fromJson(preview).getLocalPath();
						if (!TextUtils.isEmpty(url))
						{
							new ImageShareTask(this, getSupportFragmentManager(), url, false, true, false)
								.execute();
						}
						break;
					case SMTP_REPLIES:
						new ShareTask(this, cursor).execute();
						break;
					case UNSUPPORTED:
					case MANGO_VIDEO:
						url = MangoMessageCursorHelper.getMessageMediaUrl(cursor);
						if (!TextUtils.isEmpty(url))
						{
							new ImageShareTask(this, getSupportFragmentManager(), url, false, true, true)
								.execute();
						}
				}
			}
		}
	}

	public void shareMessage(int position)
	{
		if (!isListScrolling())
		{
			Cursor cursor = conversationAdapter.getCursorAt(position);
			long id = cursor.getLong(0);
			// Column 21 is compared with the MANGO_VIDEO content type name to decide the video
			// flag sent to ShareAppScreen.
			boolean isVideo = cursor.getString(21).equals(ContentType.MANGO_VIDEO.getContentTypeName());
			forwardMessage(id, isVideo);
		}
	}

	private void copyMessage(int position)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		String caption = MediaCursorHelper.getMessageCaption(conversationAdapter.getCursorAt(position));
		// Copies the caption as plain text with no label.
		ClipData clip = ClipData.newPlainText(null, caption);
		clipboard.setPrimaryClip(clip);
	}

	@Override
	public void onRequestCompleted(final AbstractRequest response, final Message message)
	{
		// The message is re-posted to the main thread before the base class sees it, so UI work in
		// ConversationMessageRunnable runs on the UI thread.
		MangoApplication.getCoreInstance().getMainThreadHandler().post(new ConversationMessageRunnable(this, message));
		super.onRequestCompleted(response, message);
	}

	@Override
	public void onSend()
	{
		// The font picker is hidden first. isInputEmpty is true whenever the fragment is not in
		// full pop mode. A special conversation then gets an error dialog, other conversations
		// send a text layer. Non-empty input either shows the network alert or shares to the
		// default target. The text tone plays in every branch.
		CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
		AppLogger.getLogger().log(Level.INFO, "ConversationScreen: On Send button clicked: " + System.currentTimeMillis());
		if (isInputEmpty())
		{
			if (hasSpecialConversation())
			{
				String alertMessage = String.format(getString(R.string.sending_LT_in_social_app_conversation_error),
					specialConversation.getSenderName(this));
				DialogFragment lightTextErrorFragment = Dialog.createMessageDialogWithPositive(alertMessage, null, -1, getString(R.string.button_ok));
				Dialog.showDialog(getSupportFragmentManager(), lightTextErrorFragment, "cannot_post_light_text_social_conversation");
			}
			else
			{
				//calculate the hex color based on the integer
				String backgoundColor = Integer.toHexString(CProviderHub.HUB.obtain(Integer.class, "BackgroundColor"));
				// Keeps the last six hex digits: 0xFF336699 becomes "ff336699" and then "336699",
				// dropping the alpha byte. The font color is cut the same way.
				backgoundColor = backgoundColor.substring(backgoundColor.length() - 6);
				String fontColor = Integer.toHexString(CProviderHub.HUB.obtain(Integer.class, "LighterTextFontColor"));
				fontColor = fontColor.substring(fontColor.length() - 6);

				FontType lighterTextFont = CProviderHub.HUB.obtain(FontType.class, "LighterTextFontType");
				String lighterTextString = CProviderHub.HUB.obtain(String.class, "LighterTextString");
				TextLayer l = new TextLayer(lighterTextString, lighterTextFont, fontColor, backgoundColor);
				// The adapter's selected index is set to 0 before the text layer is sent, and the
				// lighter text input is reset afterwards.
				conversationAdapter.setSelectedIndex(0);
				contentFragment.sendLayer(l);
				contentFragment.resetLighterTextInput();
			}
		}
		else if (isNonPingerConversation() && !AudioFeature.isNetworkConnected())
		{
			showNetworkErrorAlert();
		}
		else
		{
			contentFragment.shareTo(ContentCreationFragment.ShareTarget.DEFAULT);
			// After a normal send the profile type is forced to MANGO_LOCAL.
			needsContactLoad = true;
		}

		RingtoneItem ringtone = new RingtoneItem();
		ringtone.setPath(PingerApplication.getInstance().getAppletConfig().getAppName());
		TonePlayer.getInstance().playTextTone(ringtone, true, false);
	}

	private boolean isInputEmpty()
	{
		return !contentFragment.isFullPopMode();
	}

	@Override
	public void onSendLongPress()
	{
		// In the same state onSend treats as empty, a long press shows an error dialog; otherwise
		// it opens the press-and-hold options.
		if (isInputEmpty())
		{
			Dialog.showDialog(getSupportFragmentManager(),
				Dialog.createAlertDialogFromResources(ConversationScreen.this, R.string.press_and_hold_send_button_LT_error, -1),
				"long_press_send_button_LT_mode");
		}
		else
		{
			contentFragment.showPressAndHold(true);
		}
	}

	@Override
	protected boolean shouldAutoScroll()
	{
		return false;
	}

	@Override
	public void onCanvasTextChanged()
	{
		// Canvas text changes can alter row heights, so the list lays itself out again.
		listView.requestLayout();
	}

	@Override
	public void onEditStateChanged(boolean editing)
	{

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// Returning false means this screen shows no options menu.
		return false;
	}


	/**
	 * Rebuilds a message for resending. Each known type parses its payload JSON with the
	 * registered parser for that type and version, and a JSON error returns null. The video case
	 * uses the first entry of messageMediaArray as the preview, so that list must not be empty.
	 */
	@Override
	protected RichMessageBase buildRichMessage(ContentType type, String payload, int version, long messageId, MediaObject messageInfo, List<MediaObject> messageMediaArray, ContactIdentifier remoteRecipient)
	{
		RichMessageBase resendMessage;
		switch (type)
		{
			case MANGO_IMAGE:

				MangoImageItem imageItem;
				try
				{
					imageItem = (MangoImageItem) ParserRegistry.getParser(type).parse(new JSONObject(payload), version);
				}
				catch (JSONException ex)
				{
					AppLogger.getLogger().log(Level.WARNING, "return from createRichMessageForResending(): " + ex);
					return null;
				}
				ImageContent imageContent = new ImageContent(imageItem);
				imageContent.setImagePath(messageInfo.getLocalPath());
				resendMessage = new ImageComboMessage(messageId, imageContent, remoteRecipient);
				break;
			case MANGO_VIDEO:
				MangoVideoContent videoItem;
				try
				{
					videoItem = (MangoVideoContent) ParserRegistry.getParser(type).parse(new JSONObject(payload), version);
				}
				catch (JSONException ex)
				{
					AppLogger.getLogger().log(Level.WARNING, "return from createRichMessageForResending(): " + ex);
					return null;
				}
				VideoContent videoContent = new VideoContent(videoItem, null, null, false, false, false, null, null);
				videoContent.setImagePath(messageInfo.getLocalPath());
				videoContent.setPreviewPath(messageMediaArray.get(0).getLocalPath());
				resendMessage = new VideoComboMessage(messageId, videoContent, remoteRecipient);
				break;
			case MANGO_LIGHT:
				ThemeItem themeItem;
				try
				{
					themeItem = (ThemeItem) ParserRegistry.getParser(type).parse(new JSONObject(payload), version);
				}
				catch (JSONException ex)
				{
					AppLogger.getLogger().log(Level.WARNING, "return from createRichMessageForResending(): " + ex);
					return null;
				}
				LightContent lightContent = new LightContent(themeItem);
				resendMessage = new LightMessage(messageId, lightContent, remoteRecipient);
				break;
			default:
				// Any other type fails the check; if the check returns, the result is null.
				boolean debugEnabled = DebugFlags.enabled;
				Checks.require(false, "type unsupported: " + type);
				resendMessage = null;
		}
		return resendMessage;
	}

	@Override
	public void onConversationChanged()
	{
		super.onConversationChanged();
		// In full pop mode the next load handles the scroll, through pendingScrollToBottom.
		if (contentFragment.isFullPopMode())
		{
			pendingScrollToBottom = true;
		}
	}

	@Override
	public void onResult(long messageId, String responseText, int responseCode)
	{
		// && binds before ||, so code 5110 alone, or a selected phone recipient with any code
		// other than 1, offers native sending. The id goes into the dialog arguments under
		// "internal_id_to_resend".
		boolean shouldSendAsSMTP =
			(responseCode == 5110 ||
				recipient instanceof PhoneAddress && ((PhoneAddress) recipient).isSelected() && responseCode != 1);

		if (shouldSendAsSMTP)
		{
			DialogFragment smtpDialog = Dialog.createMessageDialogWithNegative(
				getString(R.string.send_via_native_message),
				getString(R.string.send_via_native_title),
				-1,
				getString(R.string.send),
				getString(R.string.cancel));
			Bundle args = smtpDialog.getArguments();
			args.putLong("internal_id_to_resend", messageId);
			Dialog.showDialog(getSupportFragmentManager(), smtpDialog, "dialog_tag_send_native");
		}
		else if (responseText.equals(getString(R.string.error_message_sending)))
		{
			// The generic sending error gets a plain dialog with no resend id. Any other response
			// text is shown as HTML with a retry button, and "retry_sending" is handled by the
			// base class.
			DialogFragment errorDialog = Dialog.createMessageDialog(getString(R.string.error_message_sending), null);
			Dialog.showDialog(getSupportFragmentManager(), errorDialog, "tag_error_message_send");
		}
		else
		{
			DialogFragment dialogFragment = Dialog.createMessageDialogWithNegative(
				Html.fromHtml(responseText), null, 0, getString(R.string.retry), getString(R.string.cancel));
			Bundle args = dialogFragment.getArguments();
			args.putLong("internal_id_to_resend", messageId);
			Dialog.showDialog(getSupportFragmentManager(), dialogFragment, "retry_sending");
		}
	}

	public void showVideoSendingToast()
	{
		// Despite its name, it runs the off-net invite task for the recipient; the invite dialog
		// confirms into this method.
		new OffnetInviteTask(getSupportFragmentManager(), this, recipient.getValue()).execute();
	}

	@Override
	public void onLayerMoved()
	{

	}

	@Override
	public void onDialogButtonClicked(int buttonId, DialogFragment dialog)
	{
		if ("dialog_tag_send_native".equals(dialog.getTag()))
		{
			// The positive button confirms in every dialog this screen handles.
			if (DialogInterface.BUTTON_POSITIVE == buttonId)
			{
				// A missing id reads as -1 and is skipped. A valid id goes to ShareAppScreen as a
				// non-video forward.
				long messageId = dialog.getArguments().getLong("internal_id_to_resend", -1);
				if (messageId >= 0)
				{
					forwardMessage(messageId, false);
				}
			}
		}
		else if ("dialog_tag_send_international".equals(dialog.getTag()))
		{
			// Confirming starts ShareAppScreen under request 11 with the stored text; cancelling
			// drops it.
			String messageText = dialog.getArguments().getString("extra_international_message_text");
			if (DialogInterface.BUTTON_POSITIVE == buttonId)
			{
				Intent intent = new Intent(this, ShareAppScreen.class);
				intent.putExtra("extra_international_send", true);
				intent.putExtra("extra_international_message_text", messageText);
				startActivityForResult(intent, 11);
			}
		}
		else if ("dialog_tag_invite_offnet_click".equals(dialog.getTag()))
		{
			if (DialogInterface.BUTTON_POSITIVE == buttonId)
			{
				showVideoSendingToast();
			}
		}
		else
		{
			super.onDialogButtonClicked(buttonId, dialog);
		}
	}

	private void forwardMessage(long messageId, boolean isVideo)
	{
		// ShareAppScreen returns its choice under request 10, which onActivityResult handles.
		Intent intent = new Intent(this, ShareAppScreen.class);
		intent.putExtra("extra_is_video_type", isVideo);
		intent.putExtra("extra_shared_message_id", messageId);
		startActivityForResult(intent, 10);
	}

	private void openProfileDetails()
	{
		// Reads the adapter cursor directly, so a load must have finished. Username recipients use
		// needsContactLoad: local with the contact when one exists, local with recipient and title
		// when none, remote otherwise. Any other recipient opens an OFFNET profile with the value
		// as the phone.
		boolean hasMessages = conversationAdapter.getCursor().getCount() > 0;
		Intent profileIntent;
		if (recipient.getType() == ContactIdentifier.ContactIdentifierType.USERNAME)
		{
			if (needsContactLoad)
			{
				if (remoteContact != null)
				{
					profileIntent = ProfileIntentHelper.createProfileIntent(this, remoteContact,
					null, null, null, threadId, ProfileType.MANGO_LOCAL, hasMessages);
				}
				else
				{
					profileIntent = ProfileIntentHelper.createProfileIntent(this, null,
					recipient.getValue(), title, null, threadId, ProfileType.MANGO_LOCAL, hasMessages);
				}
			}
			else
			{
				profileIntent = ProfileIntentHelper.createProfileIntent(this, remoteContact,
				null, null, null, threadId, ProfileType.MANGO_REMOTE, hasMessages);
			}
		}
		else
		{
			profileIntent = ProfileIntentHelper.createProfileIntent(this, null,
			null, title, recipient.getValue(), threadId, ProfileType.OFFNET, hasMessages);
		}
		// Request 9 lets the profile screen close this conversation or force a local profile.
		startActivityForResult(profileIntent, 9);
	}

	public void loadFullPopImage(int position)
	{
		// Prefetches the row's preview image into the large cache. Out-of-range positions, such as
		// -1 from prefetchAround, rows without preview JSON and images already cached are skipped.
		if (position >= 0 && position < conversationAdapter.getCount())
		{
			String messageContent = conversationAdapter.getCursorAt(position).getString(19);
			if (!TextUtils.isEmpty(messageContent))
			{
				PreviewImageMedia previewImage = (PreviewImageMedia) PreviewImageMedia.fromJson(messageContent);
				if (previewImage != null && !TextUtils.isEmpty(previewImage.getUrl()))
				{
					String imagePath = previewImage.getUrl();
					if (CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).contains(imagePath))
					{
						return;
					}
					//here we have guaranteed that image is NOT in the cache.
					int width = UIHelper.ScreenUtil.getShortSide();
					// Loads are sized to the screen's short side by the canvas height from the
					// screen config.
					ScreenConfig screenConfig = MangoApplication.getInstance().getScreenConfig();
					BitmapSource dimensionsHelper = SizedImageLoader.getInstance(width, screenConfig.canvasHeight);
					//trigger fetch
					dummyImage.setTag(null);
					// The transparent color is the placeholder resource passed for the dummy
					// target.
					CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).load(dimensionsHelper, previewImage.getUrl(), dummyImage, android.R.color.transparent);
				}
			}
		}
	}

	@Override
	protected void showLoadMoreButton()
	{
		AppLogger.getLogger().log(Level.INFO, "Reached top of list, loading more items");
		// Instead of showing the button, it hides it and clicks it at once, so reaching the top
		// loads older items automatically.
		loadMoreButton.setVisibility(View.GONE);
		onClick(loadMoreButton);
	}

	@Override
	protected AbsListView.OnScrollListener createScrollListener()
	{
		// Null here because setupListView installs the inner ScrollListener directly.
		return null;
	}

	private void clearBubbleItems()
	{
		ConversationMangoBubbleItem.dismissAll();
	}

	private boolean shouldShowNativeSend()
	{
		// True only for an off-net, one-to-one phone conversation whose number fails
		// isValidUsNumber and that is not special. onItemsLoaded then disables send while the last
		// message is open.
		return !isGroup && recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE
			&& !isOnNet && !PhoneNumberValidator.isValidUsNumber(recipient.getValue())
			&& !hasSpecialConversation();
	}

	@Override
	public void send(Layer layer)
	{
		// Sets sendPending and passes the layer to the input fragment. Special conversations also
		// share SizedLayer content to the matching social app, with the label as media path only
		// for non-video content.
		Assertions.check(DebugFlags.enabled && layer.isValid(), "invalid info!");
		sendPending = true;
		inputFragment.sendMessage(layer);

		if (hasSpecialConversation())
		{
			boolean isVideo = contentFragment.isVideoNotRecorded();
			String mediaPath = !isVideo && layer instanceof SizedLayer ? ((SizedLayer) layer).getLabel() : null;

			switch (specialConversation)
			{
				case FACEBOOK_CONVERSATION:
					if (layer instanceof SizedLayer)
					{
						shareToSocialApp(SocialApplication.FACEBOOK, mediaPath, isVideo, false);
					}
					break;
				case INSTAGRAM_CONVERSATION:
					if (layer instanceof SizedLayer)
					{
						shareToSocialApp(SocialApplication.INSTAGRAM, mediaPath, isVideo, false);
					}
					break;
				case TWITTER_CONVERSATION:
					if (layer instanceof SizedLayer)
					{
						shareToSocialApp(SocialApplication.TWITTER, mediaPath, isVideo, false);
					}
					break;
			}
		}
	}

	public void shareToSocialApp(SocialApplication target, String mediaPath, boolean isVideo, boolean showProgress)
	{
		// A missing app shows an error dialog. Images go to shareImageToApp. Video with progress
		// runs an ImageShareTask; without progress, the fragment gets the launch intent, or just
		// the app name when no activity handles video.
		if (ShareIntentHelper.isAppInstalled(target))
		{
			if (isVideo)
			{
				if (showProgress)
				{
					Intent intent = ShareIntentHelper.findLaunchIntent(target, "video/*");
					new ImageShareTask(this, getSupportFragmentManager(), intent, null, mediaPath, false, false, true).execute();
				}
				else
				{
					if (ShareIntentHelper.isAppHandling(target, "video/*"))
					{
						contentFragment.shareSocialIntent(ShareIntentHelper.findLaunchIntent(target, "video/*"), null);
					}
					else
					{
						contentFragment.shareSocialIntent(null, target.getAppName());
					}
				}
			}
			else
			{
				ShareIntentHelper.shareImageToApp(mediaPath, null, target, showProgress);
			}
		}
		else
		{
			DialogFragment dialog = Dialog.createMessageDialog(
				getResources().getString(R.string.share_application_not_found, target.getAppName()), null);
			Dialog.showDialog(getSupportFragmentManager(), dialog, "share_error_dialog_tag");
		}
	}

	@Override
	public long getVideoId()
	{
		// The thread id doubles as the video id for the camera tools.
		return threadId;
	}

	@Override
	public PressAndHoldLayout getPressAndHoldLayout()
	{
		// Looked up on every call rather than cached.
		return (PressAndHoldLayout) findViewById(R.id.press_and_hold_layout);
	}

	@Override
	public void onLoadingChanged(boolean active)
	{
		// Starting to load stops or pauses video and forces the puller when messages exist.
		// Finishing stops music and video, switches the text layer mode, disables the puller and
		// jumps to the last row if it is not shown. The overlay height is updated in both cases.
		if (active)
		{
			CEventHub.HUB.dispatch(true, "StopOrPlayVideo");
			if (conversationAdapter.getCount() > 0)
			{
				pullerView.forceShow();
			}
		}
		else
		{
			CEventHub.HUB.dispatch("StopMusic");
			CEventHub.HUB.dispatch(false, "StopOrPlayVideo");
			CEventHub.HUB.dispatch("ChangeTextLayerMode");
			pullerView.setForceDisabled(true);
			if (listView.getLastVisiblePosition() != listView.getCount() - 1)
			{
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
			contentFragment.showPressAndHold(false);
		}
		contentFragment.updateOverlayHeight();
	}

	@Override
	public void onWithKeyboard()
	{
		contentFragment.showPressAndHold(false);
	}

	private void openFullPop(int position)
	{
		// Only rows the pager holds open. The keyboard action runs after 300 ms. The pager jumps
		// without animation to the page, becomes visible with animation, and then the dispatch
		// action runs on the UI thread.
		if (pagerAdapter.containsPosition(position))
		{
			handler.postDelayed(new ConversationSoftKeyboardAction(this, this), 300);
			int index = pagerAdapter.indexOfPosition(position);
			fullPopPager.setCurrentItem(index, false);
			pagerAdapter.setCurrentPosition(index);
			setFullPopVisible(true, true);
			runOnUiThread(new ConversationFullPopDispatchAction(this, this, index));
		}
	}

	private void setFullPopVisible(boolean isFullPopVisible, boolean animate)
	{
		// The flag is set first, so providers and later callbacks see the new state. Hiding stops
		// music and all media. A keyboard decision is scheduled and the hide action runs after 300
		// ms.
		fullPopShown = isFullPopVisible;
		fullPopPager.setVisibleAnimated(isFullPopVisible, animate);
		if (!isFullPopVisible)
		{
			CEventHub.HUB.dispatch("StopMusic");
			CEventHub.HUB.dispatch("StopAllMedia");
		}
		KeyboardStateDecider.getInstance().scheduleDecision();
		handler.postDelayed(new ConversationHideAction(this, this), 300);
	}

	@Override
	public void onFlickStart()
	{
		// During a flick the three dots and name text are hidden and the back arrow shown.
		// onFlickEnd then closes the pager without animation.
		threeDotsView.setVisibility(View.GONE);
		profileView.getNameText().setVisibility(View.GONE);
		backArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFlickEnd()
	{
		setFullPopVisible(false, false);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes a visible pager with animation instead of leaving the screen.
		if (fullPopShown)
		{
			closeFullPop();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean handleBackPress()
	{
		// Same check for the canvas fragment: true means the press was used to close the pager.
		if (fullPopShown)
		{
			closeFullPop();
			return true;
		}
		else
		{
			return false;
		}
	}

	private void closeFullPop()
	{
		// Besides hiding the pager, restores the header state the flick start sets.
		setFullPopVisible(false, true);
		threeDotsView.setVisibility(View.GONE);
		profileView.getNameText().setVisibility(View.GONE);
		backArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(int position)
	{
		openFullPop(position);
	}

	@Override
	public void onItemLongClick(int position)
	{
		// The long-pressed position is not used here; the context menu actions read the position
		// from the adapter.
		listView.showContextMenu();
	}

	@Override
	public boolean verifyRecipient(ContentBarType type, Object data)
	{
		// Every content type is allowed in that conversation type. Elsewhere, a phone recipient
		// outside special conversations cannot get GIF searches (GIF category or GIPHY source),
		// and no phone recipient can get music. Other types always pass.
		if (isPingerConversation())
		{
			return true;
		}

		SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(recipient.getValue());

		switch (type)
		{
			case IMAGE_SEARCH:
				SearchRequest request = (SearchRequest) data;
				return !(recipient instanceof PhoneAddress &&
					(request.getCategory() == BingCategory.GIF || request.getSearchSource() == SearchNetwork.GIPHY) && specialConversation == null);
			case MUSIC:
				return !(recipient instanceof PhoneAddress);
			default:
				return true;
		}
	}

	@Override
	public void onRecipientError(ContentBarType type, Object data)
	{
		// A string resource id, not a message id; it stays -1 for types without an invite text.
		int messageId = -1;
		switch (type)
		{
			case IMAGE_SEARCH:
				messageId = R.string.offnet_invite_dialog_gif_search;
				break;
			case MUSIC:
				messageId = R.string.offnet_invite_dialog_music;
				break;
		}

		// Types with no message are refused silently. Otherwise the invite dialog appears, and
		// confirming it runs OffnetInviteTask through onDialogButtonClicked.
		if (messageId != -1)
		{
			// The title fills the placeholder in the invite text; the positive button reads
			// "invite", the negative one "ok".
			DialogFragment offnetInviteDialog = Dialog.createMessageDialogWithNegative(
				getString(messageId, title),
				getString(R.string.invite),
				0,
				getString(R.string.invite),
				getString(R.string.ok));
			Dialog.showDialog(getSupportFragmentManager(), offnetInviteDialog, "dialog_tag_invite_offnet_click");
		}
	}

	@Override
	public void setFullPopActive(boolean hidden)
	{
		// Hides the profile header while the full pop is active, keeping its space.
		profileView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Resolves the recipient's contact off the main thread: first the local repository, then a
	 * synchronous user info request. Only a server address equal to the recipient, ignoring case,
	 * builds a contact and sets fromServer. onContactLoaded sets needsContactLoad false only in
	 * that server case, so a repository hit or a failed lookup leaves the profile local.
	 */
	class ContactLoadTask extends AsyncTask<String, Void, MangoContact>
	{
		private boolean fromServer;

		@Override
		protected MangoContact doInBackground(String... params)
		{
			return loadContact(params);
		}

		@Override
		protected void onPostExecute(MangoContact contact)
		{
			onContactLoaded(contact);
		}

		protected MangoContact loadContact(String[] params)
		{
			MangoContact contact = ContactRepository.findByUsername(params[0]);
			if (contact == null)
			{
				List<String> addressList = new ArrayList<String>();
				addressList.add(recipient.getValue());
				final GetUsersInfoRequest request = new GetUsersInfoRequest(addressList);
				// Runs synchronously, which is safe here because this runs in doInBackground.
				final Message response = request.sendSync();

				if (!MessageUtils.hasError(response))
				{
					final List<CheckedPingerAddress> users = ((UsersInfoResponse) response.obj).getAddresses();
					if (users != null && !users.isEmpty())
					{
						for (CheckedPingerAddress pingerAddress : users)
						{
							if (pingerAddress.getAddress().equalsIgnoreCase(recipient.getValue()))
							{
								fromServer = true;
								contact = new MangoContact(pingerAddress.getExtraInfo(), recipient.getValue(),
									pingerAddress.getFirstName(), pingerAddress.getLastName(),
									pingerAddress.getPictureUrl(), 0);
								break;
							}
						}
					}
				}
			}
			return contact;
		}

		protected void onContactLoaded(MangoContact contact)
		{
			if (contact != null)
			{
				needsContactLoad = !fromServer;
				remoteContact = contact;
			}
			else
			{
				needsContactLoad = true;
				remoteContact = null;
			}
			// Reached from onPostExecute on the UI thread, so the screen fields are written there.
			super.onPostExecute(contact);
		}
	}

	class CursorCallbacks extends ConversationLoaderCallbacks
	{
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
		{
			// After the base load handling, autoScroll is turned on only for conversations where
			// isPingerConversation() holds.
			super.onLoadFinished(loader, cursor);
			if (isPingerConversation())
			{
				autoScroll = true;
			}
		}
	}

	/**
	 * Saves a message's media to the gallery, or forwards it as a file through a share intent when
	 * built with the four-argument constructor. onPreExecute shows a progress dialog and parses
	 * column 17 into primary and overlay media. The background step composes and writes a JPEG,
	 * and onSaveComplete dismisses the dialog and shares or toasts.
	 */
	class ShareTask extends AsyncTask<Void, Void, String>
	{
		private Cursor cursor;
		private Context context;
		private MediaObject primaryMedia;
		private MediaObject overlayMedia;
		private boolean forward;
		private Intent intent;
		private InvitePurpose purpose;
		private String responseText;

		public ShareTask(Context context, Cursor cursor)
		{
			this.cursor = cursor;
			this.context = context;
		}

		public ShareTask(Context context, Cursor cursor, Intent intent, InvitePurpose purpose)
		{
			this(context, cursor);
			this.forward = true;
			this.intent = intent;
			this.purpose = purpose;
		}

		@Override
		protected void onPreExecute()
		{
			DialogFragment frag = Dialog.createProgressDialogWithText(getString(R.string.loading), false);
			Dialog.showDialog(getSupportFragmentManager(), frag, "share_loading_dialog_tag");
			primaryMedia = null;
			overlayMedia = null;
			String mediaContent = cursor.getString(17);
			if (!TextUtils.isEmpty(mediaContent))
			{
				Pair<MediaObject, MediaObject> mediaPair = MediaCursorHelper.getLinkPair(mediaContent);
				primaryMedia = mediaPair.first;
				overlayMedia = mediaPair.second;
			}
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(String filePath)
		{
			onSaveComplete(filePath);
		}

		protected String saveInBackground(Void[] params)
		{
			String key = ImageKeyHelper.createMediaFilePath(context, forward, false);
			Bitmap finalBitmap = null;
			if (primaryMedia != null)
			{
				Bitmap sourceBitmap = BitmapFactory.decodeFile(primaryMedia.getLocalPath());
				finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas composeCanvas = new Canvas(finalBitmap);
				composeCanvas.drawColor(Color.TRANSPARENT);
				composeCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);

				if (overlayMedia != null)
				{
					Bitmap overlay = BitmapFactory.decodeFile(overlayMedia.getLocalPath());
					// The overlay is scaled to the full width with its aspect kept and centered
					// vertically. Example: base 600x1000, overlay 300x200 gives height 600/300*200
					// = 400 and offset (1000-400)/2 = 300, drawn over rows 300..700.
					int thumbHeight = (int) ((float) finalBitmap.getWidth() / overlay.getWidth() * overlay.getHeight());
					int thumbOffset = (finalBitmap.getHeight() - thumbHeight) / 2;
					composeCanvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()),
						new Rect(0, thumbOffset, finalBitmap.getWidth(), thumbOffset + thumbHeight), null);
				}
			}

			if (!TextUtils.isEmpty(key))
			{
				// The JPEG is written only when a file key was created. The gallery add runs only
				// when saving, and the response text only for a forward with a purpose.
				UIHelper.BitmapUtil.saveJpeg(finalBitmap, key);
			}

			if (!forward)
			{
				ImageKeyHelper.addImageToGallery(context, key);
			}

			if (forward && purpose != null)
			{
				responseText = ShareIntentHelper.getResponseText(purpose);
			}
			return key;
		}

		protected void onSaveComplete(String filePath)
		{
			Dialog.dismissDialog(getSupportFragmentManager(), "share_loading_dialog_tag");
			// A null path shows the generic error toast; otherwise the file is shared or a save
			// toast shown.
			if (filePath != null)
			{
				if (forward)
				{
					ShareIntentHelper.shareFile(context, intent, responseText, new File(filePath), false);
				}
				else
				{
					ImageKeyHelper.showSaveResultToast(context, true, null);
				}
			}
			else
			{
				Toast.makeText(ConversationScreen.this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Owns the list's scroll behavior: it hides press-and-hold, tracks the base atListEnd field,
	 * prefetches full pop images ahead of the scroll direction and marks visible messages as read.
	 * Read marking stays off until the first touch scroll, and then stays on for the listener's
	 * life.
	 */
	class ScrollListener implements AbsListView.OnScrollListener
	{
		private int lastFirstVisible;
		private int lastPrefetchIndex;
		private boolean markAsReadEnabled;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			contentFragment.hidePressAndHold();
			// 10 first + 5 visible == 15 total means the last row is showing.
			atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);

			prefetchAround(firstVisibleItem, visibleItemCount);

			if (markAsReadEnabled)
			{
				markVisibleAsRead(view);
			}
			else
			{
				AppLogger.getLogger().info("ConversationScreen: marking as read not enabled yet.");
			}
			lastFirstVisible = firstVisibleItem;
		}

		private void markVisibleAsRead(AbsListView view)
		{
			// No read marking in full pop mode. The usable height is the long screen side minus
			// the status bar when the keyboard is collapsed, or the canvas height when it is open.
			if (contentFragment.isFullPopMode())
			{
				return;
			}
			int childCount = view.getChildCount();
			int screenHeight;
			if (KeyboardStateDecider.getInstance().isKeyboardCollapsed())
			{
				screenHeight = UIHelper.ScreenUtil.getLongSide() - MangoApplication.getInstance().getScreenConfig().statusHeight;
			}
			else
			{
				screenHeight = MangoApplication.getInstance().getScreenConfig().canvasHeight;
			}
			for (int i = 0; i < childCount; i++)
			{
				View itemView = view.getChildAt(i);
				float top = itemView.getTop();
				float bottom = itemView.getBottom();
				// Adapter position is one less than the list position of the view.
				int position = view.getPositionForView(itemView) - 1;
				float height = itemView.getHeight();

				boolean isMoreThanHalfVisible;
				// Despite the name, the threshold is a quarter of the row. Example: height 200 cut
				// at the top with bottom 80 gives 0.4 and is marked. Cut at the bottom with screen
				// 1000 and top 960 gives 0.2 and is not.
				if (top < 0)
				{
					//top
					isMoreThanHalfVisible = bottom / height > .25f;
				}
				else if (bottom > screenHeight)
				{
					//bottom
					isMoreThanHalfVisible = (screenHeight - top) / height > .25f;
				}
				else
				{
					//full visible
					isMoreThanHalfVisible = true;
				}

				if (isMessageAtPosition(position) && isMoreThanHalfVisible)
				{
					markAsReadHelper.markAsRead(conversationAdapter.getCursorAt(position));
				}
			}
		}

		private boolean isMessageAtPosition(int position)
		{
			// Out-of-range positions are not messages. Column 4 must equal 105 for the row to be
			// marked.
			if (position != -1 && position >= 0 && position < conversationAdapter.getCount())
			{
				Cursor cursor = conversationAdapter.getCursorAt(position);
				return cursor.getInt(4) == 105;
			}
			return false;
		}

		private void prefetchAround(int firstVisibleItem, int visibleItemCount)
		{
			// Scrolling down with first 10 and 5 visible: start 9+5 = 14, loading 14, 15, 16.
			// Scrolling up from 10: start 8, loading 8, 7, 6. The same start twice in a row is
			// skipped.
			boolean scrollingDown = firstVisibleItem > lastFirstVisible;
			int targetFirst = firstVisibleItem - 1;
			int start = scrollingDown ? (targetFirst + visibleItemCount) : (targetFirst - 1);

			if (start != lastPrefetchIndex)
			{
				loadFullPopImage(start);
				loadFullPopImage(scrollingDown ? start + 1 : start - 1);
				loadFullPopImage(scrollingDown ? start + 2 : start - 2);
				lastPrefetchIndex = start;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Only a touch scroll enables read marking; fling or programmatic scrolls alone do
			// not.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
			{
				activateMarkAsRead();
			}

			// isScrolling feeds isListScrolling(). The save, share and delete actions do nothing while
			// the list is moving.
			isScrolling = scrollState != SCROLL_STATE_IDLE;
			// Idle sets the selected index to 2. Any movement sets it to 1 and dismisses open
			// bubble items.
			if (scrollState == SCROLL_STATE_IDLE)
			{
				conversationAdapter.setSelectedIndex(2);
			}
			else
			{
				conversationAdapter.setSelectedIndex(1);
				clearBubbleItems();
			}

		}

		public void activateMarkAsRead()
		{
			markAsReadEnabled = true;
			AppLogger.getLogger().info("ConversationScreen: activateMarkAsRead");
		}
	}

	public class RsmReporter implements Runnable
	{
		@Override
		public void run()
		{
			// Runs only for conversations where isPingerConversation() holds. Visible positions
			// are shifted by the header count and the last one is capped at the adapter's last
			// index. Example: one header, visible 3..9 and 8 rows give 2..7.
			if (isPingerConversation())
			{
				int header = listView.getHeaderViewsCount();
				int firstVisiblePosition = listView.getFirstVisiblePosition() - header;

				int lastVisiblePosition = Math.min(listView.getLastVisiblePosition() - header, conversationAdapter.getCount() - 1);

				AppLogger.getLogger().info("ConversationScreen: RSMEventReporter: firstVisiblePosition = " + firstVisiblePosition);
				AppLogger.getLogger().info("ConversationScreen: RSMEventReporter: lastVisiblePosition = " + lastVisiblePosition);

				// Nothing is sent while finishing or when the first row is still a header, which
				// makes the first position negative.
				if (!isFinishing() && firstVisiblePosition >= 0)
				{
					Cursor cursor;
					String messageID;
					String message;
					for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
					{
						cursor = conversationAdapter.getCursorAt(i);
						Checks.require(DebugFlags.enabled && cursor != null, "Cursor is null, this shouldn't happen");

						// Column 1 supplies the message id for one view tracking request per
						// visible row; column 23 is only logged.
						messageID = cursor.getString(1);

						message = cursor.getString(23);
						AppLogger.getLogger().info("ConversationScreen: RSMEventReporter(): about to send RSM tracking request for messageID = " + messageID + ", text = " + message);
						MangoTrackingRequest request = new MangoTrackingRequest(MangoTrackingRequest.TrackingEvent.MESSAGE_VIEW, String.valueOf(messageID));
						request.send();
					}
				}
			}
		}
	}
}
