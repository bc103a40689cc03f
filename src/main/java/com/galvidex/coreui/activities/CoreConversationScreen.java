/*
 * Runs a single conversation thread as an activity, driven by the extras of the intent that opens
 * it. onCreate reads the recipient, group flag and title from the intent, then builds the list
 * with its load-more header and adapter. It then starts loader 25 for the message cursor and
 * loader 26 for the avatar bytes, and registers for event-bus ids whose handlers reload the list,
 * the header picture or the group title. Taps and long presses on rows reach
 * ConversationItemListener, which plays GIF or video messages, opens images, or shows context
 * menus whose choices onDialogButtonClicked resolves by dialog tag. The input area is one fragment
 * at a time, swapped through showInputFragment and tracked by currentInputTag. Subclasses must
 * supply the message sender and the default input tag, and can override the many protected hooks.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.galvidex.coreui.activities.base.PhotoPickerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.fragment.ConversationSimpleInputFragment;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.ConversationInputOverlayView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;

import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.IoUtils;
import unnamed.Assertions;
import unnamed.BlockAddressRequest;
import unnamed.CacheManager;
import unnamed.ChatGifMediaType;
import unnamed.Checks;
import unnamed.ClearConversationTask;
import unnamed.ContactAvatarLoader;
import unnamed.ContactCursorLoader;
import android.support.v4.content.Loader;
import unnamed.ContactIdFinderTask;
import unnamed.ContactIdentifier;
import unnamed.ContactPhotoLoader;
import unnamed.ConversationContactQueries;
import unnamed.ContentType;
import unnamed.ConversationAdapter;
import unnamed.LastReadOutBoundMessage;
import unnamed.ConversationDatabase;
import unnamed.ConversationIntentHandler;
import unnamed.ConversationItemLoader;
import unnamed.ConversationLaunchTask;
import unnamed.ConversationLoadRunnable;
import unnamed.ConversationRefreshRunnable;
import unnamed.ConversationScreenClickListener;
import unnamed.ConversationUpdateTask;
import unnamed.CoreService;
import unnamed.CursorAdapterBase;
import unnamed.CursorViewFactory;
import unnamed.DebugFlags;
import unnamed.ErrorRunnable;
import unnamed.EventBus;
import unnamed.GifCache;
import unnamed.GroupMember;
import unnamed.InstagramIdentity;
import unnamed.LoadConversationTask;
import unnamed.MarkReadRunnable;
import unnamed.MediaObject;
import unnamed.MediaTypeSource;
import unnamed.MessageClickListener;
import unnamed.MessageLongClickListener;
import unnamed.MessageSender;
import unnamed.MessageUtils;
import unnamed.NotificationHelper;
import unnamed.PhoneAddress;
import unnamed.Preconditions;
import unnamed.RemoveConversationTask;
import unnamed.ResendListener;
import unnamed.CommunicationsRequest;
import unnamed.RichMediaMessage;
import unnamed.RichMessageBase;
import unnamed.SaveConversationPictureTask;
import unnamed.ScrollToPositionRunnable;
import unnamed.SequencedPayload;
import unnamed.ShowInputFragmentRunnable;
import unnamed.SimpleMessageSender;
import unnamed.SpecialConversation;
import unnamed.TextAnimation;
import unnamed.TextMessage;
import unnamed.InboxManager;
import unnamed.UserIdParam;
import unnamed.UsernameParam;
import unnamed.VideoChatMessage;

/**
 * Abstract base screen: a concrete subclass has to implement createMessageSender and
 * getDefaultInputTag. It also serves as its own resend, click, contact-finder and dialog callback,
 * so all of those events arrive at methods of this class.
 */
public abstract class CoreConversationScreen extends PhotoPickerActivity implements
		ResendListener, View.OnClickListener, ContactIdFinderTask.FinderListener, UIHelper.Dialog.DialogCallback {

    /**
     * True only for the load that switches from the limited item set to the full set;
     * onCreateLoader sets it, and onItemsLoaded then scrolls to where the older items meet the
     * rows shown before.
     */
    protected boolean isFullReload;
    /**
     * Kept current by ScrollListener; starts true in setupListView so the first load scrolls to
     * the end, and later reloads follow new rows only when the user was already at the bottom.
     */
    protected boolean atListEnd;
    /**
     * -1 means no pending scroll; onItemsLoaded uses a set value once and resets it to -1, and
     * that takes priority over the atListEnd auto-scroll.
     */
    protected int pendingScrollPosition = -1;

    /**
     * Tag of the input fragment now shown, empty until the first showInputFragment call;
     * getCurrentInputFragment requires it to be non-empty.
     */
    protected String currentInputTag;

    /**
     * Built by parseRecipient from the intent, and possibly replaced by RecipientResolveTask
     * before onRecipientResolved runs; several methods cast it to PhoneAddress after checking its
     * type.
     */
    public ContactIdentifier recipient;

    /**
     * Non-null only when the recipient address matches a SpecialConversation; in that case the
     * header uses showPingerTitle and onCreateOptionsMenu hides the menu.
     */
    protected SpecialConversation specialConversation;

	public ListView listView;

	private CursorAdapterBase adapter;

    /**
     * Sits in the list header view; hidden at creation and shown by onLoadFinished only when a
     * limited load returns at least 100 rows.
     */
    protected Button loadMoreButton;

    /** Set while a send is handed over to the input fragment. */
    protected boolean sendPending;

    protected boolean isGroup;
    protected String groupId;

    /**
     * Taken from the "name" extra when it is non-empty, otherwise the recipient display name, or
     * for groups a placeholder that GroupTitleLoadTask replaces once a name loads.
     */
    protected String title;

    /**
     * Created only for phone recipients by startContactLookup, so it stays null for other
     * recipient types; the menu code checks it for null before use.
     */
    private ContactIdFinderTask contactFinder;

    private ConversationLoaderCallbacks conversationLoader;

    private MediaLoaderCallbacks mediaLoaderCallbacks = new MediaLoaderCallbacks();

    /**
     * Current load mode, passed to the loader in a bundle and stored in onCreateLoader;
     * reloadItems reuses it, so reloads after "load more" keep showing all items.
     */
    protected boolean loadAllItems;

    /**
     * -1 when the intent carries no "threadId" extra.
     */
    public long threadId;

	private TextView contactNameText;

	protected ImageView profileImage;

    // entry points for helper classes that cannot reach the private handlers
    public static void performDefaultResending(CoreConversationScreen screen, Cursor cursor) {
        screen.performDefaultResending(cursor);
    }

    public static void onMessageClicked(CoreConversationScreen screen, Cursor cursor) {
        // Same rule as above: the cursor row is read by fixed column indices in
        // handleMessageClick.
        screen.handleMessageClick(cursor);
    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before setupListView, which looks up overlay_container and
		// list_container in it.
		setContentView(getLayoutId());

        // Runs before readIntentExtras, so when a subclass opts in, the finish_instant_reply extra
        // is already gone and event 1065 is not posted.
        clearInstantReplyExtra();

        // Has to come before setupListView, which depends on title, isGroup and
        // specialConversation set here.
        readIntentExtras(getIntent());

        // Builds the adapter before the loaders start, so onLoadFinished always has an adapter to
        // receive the cursor.
        setupListView();

        // The callbacks have to exist before onFlickStart passes them to initLoader.
        conversationLoader = createLoaderCallbacks();

        registerMessageListeners();

        // Starts loader 25 in limited mode and loader 26 for the avatar bytes.
        onFlickStart();

		if(recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE) {
            // Only phone recipients get a contact lookup; the profile-picture and add/edit-contact
            // actions depend on its result.
            startContactLookup(recipient);
        }

        refreshHeaderPicture();

        // Submits a forward carried in "bundle_payload", which onActivityResult copies into the
        // intent of the target conversation.
        handleForwardedMessage(getIntent());

        playMessageFromIntent(getIntent());

        if (isGroup) {
            // Group members load in the background; ParticipantsLoadTask hands them to the adapter
            // when done.
            loadGroupMembers();
        }

    }

    /**
     * A subclass layout used instead of this one must still contain overlay_container,
     * list_container and conversation_input, which this class looks up by id.
     */
    protected int getLayoutId() {
	    return R.layout.conversation_layout;
    }

    @Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the screen marks the thread read again on a new
		// thread.
		markMessagesAsRead();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Posts event 4017 each time the screen resumes; onPause posts the paired id 4018.
        EventBus.getInstance().post(4017);
	}

	@Override
	public void onPause() {
		super.onPause();
        EventBus.getInstance().post(4018);
	}

	/**
	 * Returns null by default; createAdapter passes the result to the adapter as its extension
	 * factory.
	 */
	protected CursorViewFactory createExtensionFactory() {
		return null;
	}

	/**
	 * Reads the bundle that forwardMessage built and that traveled through the contact picker.
	 * Rich messages go to the subclass sender from createMessageSender and plain ones to the
	 * SimpleMessageSender from getKeyboardState; both get the source message id, this thread and
	 * the recipient.
	 */
	private void handleForwardedMessage(Intent intent) {
		Bundle bundle = intent.getBundleExtra("bundle_payload");
		if (bundle != null) {
			boolean isRich = bundle.getBoolean("forwardedMessageRich", false);
			// -1 when the extra is missing.
			long messageIdToForward = bundle.getLong("forwardedMessageId", -1);
			Checks.require(DebugFlags.enabled && messageIdToForward > -1, "At least one should not be empty: forwarded message, picture path, forwarded message id");
			if (isRich) {
				createMessageSender().submitRequest(messageIdToForward, threadId, recipient);
			} else {
				getKeyboardState().submitRequest(messageIdToForward, threadId, recipient);
			}
			AppLogger.getInstance().log(Level.INFO, String.format("Forwarding message with id: %s", messageIdToForward));
			// Removing the extra keeps a later read of this activity's intent from submitting the
			// same forward again.
			getIntent().removeExtra("bundle_payload");
		}
	}

	private void playMessageFromIntent(Intent intent) {
        // -1 when the extra is missing, and any negative id skips playback; an id of 0 or more is
        // loaded by LoadConversationTask.
        long messageId = intent.getLongExtra("message_to_play", -1);
        if (messageId >= 0 ) {
            AppLogger.getInstance().log(Level.INFO, "Conversation: playing message with id: " + messageId);
            new LoadConversationTask(this).execute(messageId);
        }
	}

	/**
	 * Every id registered here has a matching case: 4016 in onMessage and the rest in
	 * onSuccessMessage. A subclass override must keep these registrations, or those refreshes
	 * stop.
	 */
	protected void registerMessageListeners() {
		EventBus.getInstance().register(4006, this);
		EventBus.getInstance().register(4007, this);
		EventBus.getInstance().register(4013, this);
		EventBus.getInstance().register(4014, this);
        EventBus.getInstance().register(4015, this);
        EventBus.getInstance().register(4016, this);
        EventBus.getInstance().register(1101, this);
	}

	/**
	 * Fills threadId, isGroup, groupId, recipient, title and specialConversation, in that order;
	 * later steps read the earlier results.
	 */
	public void readIntentExtras(Intent intent) {
		threadId = intent.getLongExtra("threadId", -1);
		isGroup = intent.getBooleanExtra("is_group", false);
		groupId = intent.getStringExtra("groupId");

		Checks.require(DebugFlags.enabled && threadId != -1, "threadId is missing");

        // Precedence is phone number, then network id, then user id, then username; the first
        // non-empty extra wins.
        recipient = parseRecipient(intent);

        // For a known thread, the stored recipient type is checked before the recipient is used; a
        // username recipient needs no lookup.
        if (threadId != -1 && recipient.getType() != ContactIdentifier.ContactIdentifierType.USERNAME) {
            // resolveRecipient is called directly rather than through execute, so the
            // stored-record lookup runs on the calling thread and any replacement of recipient is
            // done before onRecipientResolved below.
            new RecipientResolveTask().resolveRecipient();
        }

        onRecipientResolved(recipient);

		if(intent.hasExtra("name") && !TextUtils.isEmpty(intent.getStringExtra("name"))) {
			// name from intent extra:
			title = intent.getStringExtra("name");
		}else{
			if(!isGroup) {
				title = getAddressDisplayName(recipient);
            }
			else {
				// The group string is only a placeholder; GroupTitleLoadTask replaces it when it
				// loads a non-empty name, and otherwise it stays.
				new GroupTitleLoadTask().execute();
	            title = getString(R.string.group);
            }
		}

        // Matches on the final recipient address, so it sees a username replacement made by
        // RecipientResolveTask.
        specialConversation = SpecialConversation.getSpecialConversationByAddress(recipient.getAddress());

        // cancel any open notifications that exists for this conversation
        NotificationHelper.getInstance().cancelNotification((int) threadId);

        // clearInstantReplyExtra may already have removed this extra, in which case this check
        // finds false.
        if (intent.getBooleanExtra("finish_instant_reply", false)) {
            EventBus.getInstance().post(1065);
        }
	}

    // subclasses should perform additional operations
	protected void onRecipientResolved(ContactIdentifier recipient) {}

	/**
	 * Order matters here: the header and any footer are added to the list before setAdapter,
	 * because older Android versions do not accept headers or footers after an adapter is set, and
	 * the adapter must exist before the scroll listener forwards scroll states to it.
	 */
	public void setupListView() {
		final View header = getLayoutInflater().inflate(R.layout.conversation_list_header_view, null);
		loadMoreButton = (Button) header.findViewById(R.id.conversation_load_more_button);
		loadMoreButton.setOnClickListener(this);
		loadMoreButton.setVisibility(View.GONE);

        ConversationInputOverlayView overlayView = createInputOverlay();
        if (overlayView != null) {
            RelativeLayout overlayContainer = (RelativeLayout) findViewById(R.id.overlay_container);
            overlayContainer.addView(overlayView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

		// A subclass may assign the public listView before this runs; only when it is null is the
		// default list inflated.
		if (listView == null) {
			listView = createListView();
		}
        RelativeLayout listContainer = (RelativeLayout) findViewById(R.id.list_container);
        listContainer.addView(listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The default padding is 0, so no footer is added; a positive value adds an empty,
        // non-selectable footer of that height.
        if (getHeaderPadding() > 0) {
            View footer = new View(this);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getHeaderPadding()));
            listView.addFooterView(footer, null, false);
        }

        atListEnd = true;

        adapter = createAdapter();
		listView.setOnScrollListener(createScrollListener());

		listView.addHeaderView(header);
		listView.setAdapter(adapter);

        // Shows the default input fragment, so getDefaultInputTag has to be valid by the time
        // setupListView runs.
        onLayerMoved();

        // changes title attributes according to the conversation type
		if (hasSpecialConversation() && hasActionBar()) {
            showPingerTitle();
        }

        if (isGroup) {
            setUpGroupTitle();
        } else {
            // Non-group conversations need a non-empty title by now; for groups, setUpGroupTitle
            // handles the header and the placeholder title is used.
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(title), "name is missing");
        }
        setActionBarTitle(title);
    }

    /**
     * This method creates the listener of the scrollview. Also, this method has to take care of notifying the adapter about the scroll state.
     * If subclasses will override this method, <b>the scroll state must be set up manually</b>.
     * @return The same sort of listener which is used with the default conversation!
     */
    protected AbsListView.OnScrollListener createScrollListener() {
        return new ScrollListener();
    }

    /**
     * This method creates the list view that will represent the conversation. This method can be overriden by subclasses.
     *
     * @return The same instance as the default list view from the conversation
     */
	protected ListView createListView() {
		return (ListView) LayoutInflater.from(this).inflate(R.layout.conversation_list_layout , null);
	}

    /**
     * Creates the adapter that will get displayed in the list view.
     * @return The same adapter as in the default conversation.
     */
    protected CursorAdapterBase createAdapter() {
        // One listener instance serves as both click and long-click handler, and gets the adapter
        // back so onAnimationEnded can update it.
        ConversationItemListener conversationItemListener = createItemListener();
        Assertions.check(DebugFlags.enabled && conversationItemListener != null, "The conversation item listener should not be null");
        ConversationAdapter adapter = new ConversationAdapter(this, this, conversationItemListener, conversationItemListener, isGroup);
        adapter.setExtensionFactory(createExtensionFactory());
        adapter.setLinkClickEnabled(isLinkClickEnabled());
        conversationItemListener.setAdapter(adapter);
        return adapter;
    }

    protected ConversationItemListener createItemListener() {
        return new ConversationItemListener();
    }

    /** This method should be overriden by subclasses if they need a custom loader callback
     *
     * @return A {@link LoaderManager.LoaderCallbacks} object
     */
    protected ConversationLoaderCallbacks createLoaderCallbacks() {
        return new ConversationLoaderCallbacks();
    }

    protected boolean isLinkClickEnabled() {
        return true;
    }

    /**
	 * Only calls after {@link #readIntentExtras(Intent)}.
	 */
	public boolean hasSpecialConversation() {
		return specialConversation != null;
	}

	protected boolean isPingerConversation() {
        // The null check is redundant with the equality test but keeps the form of
        // isNonPingerConversation below; both return false when there is no special conversation.
        return specialConversation != null && specialConversation == SpecialConversation.PINGER_CONVERSATION;
	}

    protected boolean isNonPingerConversation() {
        // True for any special conversation other than PINGER_CONVERSATION, false when there is
        // none.
        return specialConversation != null && specialConversation != SpecialConversation.PINGER_CONVERSATION;
    }

    /**
     * Height in pixels of the empty footer added by setupListView; 0 means no footer.
     */
    protected int getHeaderPadding() {
        return 0;
    }

    /**
     * Sorts the clicked row by the category in column 15. Category 1001 opens the first media
     * object of column 17 full screen. Category 1004 looks at the content type in column 21, and
     * only GIF and video types act. Any other category hits the failing check.
     */
    private void handleMessageClick(Cursor cursor) {
		int messageCategory = cursor.getInt(15);

		if (messageCategory == 1001) {
			TextMessage textMessage = null;

			List<MediaObject> msgs = MediaObject
					.fromJsonArray(cursor.getString(17));

			if(msgs != null && msgs.size() > 0){
				// The first media object has to be a TextMessage, or this cast throws.
				textMessage = (TextMessage) msgs.get(0);
			}

			if (textMessage != null) {
				Intent intent = new Intent(CoreConversationScreen.this, CoreMediaFullScreen.class);
				intent.putExtra("image_url", textMessage.getLocalPath());
				intent.putExtra("message_id", cursor.getLong(0));
				intent.putExtra("thread_id", threadId);
				startActivity(intent);
			}
		} else if (messageCategory == 1004) {
            final String contentType = cursor.getString(21);
            // Juke-vox, sticker, theme and chatagram rows are recognized but deliberately do
            // nothing on click.
            if (ContentType.JUKE_VOX.getContentTypeName().equals(contentType)) {
                // nothing to do
            } else if (ContentType.GIF_CHAT.getContentTypeName().equals(contentType)) {
                handleRichMessage(cursor);
            } else if (ContentType.VIDEO_CHAT.getContentTypeName().equals(contentType)) {
                handleRichMessage(cursor);
            } else if (ContentType.FREE_STYLE_STICKER.getContentTypeName().equals(contentType) ||
                        ContentType.FREE_STYLE_THEME.getContentTypeName().equals(contentType)) {
                // nothing to do
            } else if (ContentType.CHATAGRAM.getContentTypeName().equals(contentType)) {
                // nothing to do
            }
		} else {
			Checks.require(false, "invalid category: " + messageCategory);
        }
	}

	protected void markMessagesAsRead() {
        // A local copy keeps the logged id and the one given to MarkReadRunnable the same, even if
        // threadId changes later.
        final long threadId = this.threadId;
		AppLogger.getInstance().log(Level.INFO,"Conversation: attempt to markMessagesAsRead for threadID = " + threadId);
		// Each call starts a new plain thread, so repeated starts or incoming reloads can run
		// several mark-read passes side by side.
		new Thread(new MarkReadRunnable(this,threadId)).start();
	}

    /**
     * Replaces the title and hides the contact picture; it needs the action bar custom view, so
     * callers check hasActionBar or run inside configureActionBar.
     */
    private void showPingerTitle() {
        title = getString(R.string.pinger);
        setActionBarTitle(title);
        getSupportActionBar().getCustomView().findViewById(R.id.contact_pic_layout).setVisibility(View.GONE);
    }

	/**
	 * Hides the contact picture for groups and makes the title text clickable via
	 * ConversationScreenClickListener.
	 */
	private void setUpGroupTitle() {
		Assertions.check(DebugFlags.enabled && isGroup, "cannot run this method if not a group");
        if (!hasActionBar()) {
            AppLogger.getInstance().info("Conversation: No action bar, the ui for group won't be updated!");
            return;
        }

		getSupportActionBar().getCustomView().findViewById(R.id.contact_pic_layout).setVisibility(View.GONE);
		final TextView groupName = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text);
		groupName.setOnClickListener(new ConversationScreenClickListener(this));
	}

    /**
     * @brief Returns the display name of the given address.
     */
	private String getAddressDisplayName(final ContactIdentifier identifier) {
		switch (identifier.getType()) {
		case PHONE:
			PhoneAddress phone = (PhoneAddress) identifier;
			return IoUtils.AvatarLoader.formatNumber(phone.getAddress(), AppSettings.WlcSettings.getSelectedCountryCode());
        case INSTAGRAM:
            InstagramIdentity pInstagram = (InstagramIdentity) identifier;
            return pInstagram.getAddress();
        case USER_ID:
            return identifier.getAddress();
		case USERNAME:
			return identifier.getAddress();
		default:
			Checks.require(false, "Type is not supported");
			return null;
		}
	}

    /**
     * A network id extra has to be numeric, because Long.parseLong throws NumberFormatException on
     * anything else; when no extra is non-empty the check fails and null is returned.
     */
    private ContactIdentifier parseRecipient(Intent intent) {
		final String phoneNumber = intent.getStringExtra("phoneNumber");
        final String instagramNetworkId = intent.getStringExtra("instagram_network_id");
        final String userId = intent.getStringExtra("userID");
		final String username = intent.getStringExtra("username");

		if(!TextUtils.isEmpty(phoneNumber)) {
            return new PhoneAddress(phoneNumber);
		} else if(!TextUtils.isEmpty(instagramNetworkId)) {
            long id = Long.parseLong(instagramNetworkId);
            return new InstagramIdentity(id);
        } else if (!TextUtils.isEmpty(userId)) {
            return new UserIdParam(userId);
        } else if(!TextUtils.isEmpty(username)) {
            return new UsernameParam(username);
		} else {
			Checks.require(false,
					"unknown address type: " + intent);
            return null;
		}
	}

    /**
     * Plays only messages whose stored rich version in column 22 is at most the version
     * ContentType supports; newer versions are ignored on click. Direction, display duration,
     * status and id come from columns 5, 25, 4 and 0.
     */
    private void handleRichMessage(Cursor cursor){
        final String contentType = cursor.getString(21);
        final int richVersion = cursor.getInt(22);
        ContentType enumType = ContentType.fromString(contentType);
        if(enumType.getSupportedVersion() >= richVersion){
            RichMediaMessage richMedia = UIHelper.MessageCursorHelper.readMedia(cursor);
            MediaTypeSource type = UIHelper.MessageCursorHelper.parseRichMedia(cursor);
            final int direction = cursor.getInt(5);
            final double displayDuration = cursor.getDouble(25);
            final int status = cursor.getInt(4);
            final long internalId = cursor.getLong(0);
            boolean isAnimated = UIHelper.MessageCursorHelper.isAnimated(cursor);
            // Only GIF_CHAT and VIDEO_CHAT are handled; other supported types fall through without
            // action.
            switch (enumType) {
                case GIF_CHAT:
                    ChatGifMediaType gifType = (ChatGifMediaType) type;
                    // GIF playback has no overlay offset or audio URL, so those arguments are 0
                    // and null.
                    playRichMessage(internalId, status, direction, displayDuration, isAnimated,
                            richMedia.getLocalPath(), richMedia.getUrl(), gifType.getText(), 0, null, enumType);
                    break;
                case VIDEO_CHAT:
                    VideoChatMessage vidType = (VideoChatMessage) type;
                    // For video, the session id, duration and session URL from VideoChatMessage
                    // fill the text, overlay-position and audio-URL arguments, in that order.
                    playRichMessage(internalId, status, direction, displayDuration, isAnimated,
                            richMedia.getLocalPath(), richMedia.getUrl(), vidType.getSessionId(), vidType.getDuration(),
                            vidType.getSessionUrl(), enumType);
                    break;
            }
        }
    }

    // direction 400 is an incoming message, 401 an outgoing one
    public void playRichMessage(final long messageId, final int status, final int direction, final double maxDisplayDuration, final boolean isAnimated,
               final String filePath, final String streamUrl, final String text, final int overlayYPosition, final String audioUrl, final ContentType contentType) {
        // The checks below run in a fixed order and the first match wins. Example: an outgoing
        // video (401) with status 100 only shows the sending toast. An incoming message (400) that
        // is not animated, on a screen that is not normal-size at the scale density, goes on to
        // the playback branch.
        boolean showUnplayableDialog = false;
        if (contentType == ContentType.VIDEO_CHAT && direction == 401 && status == 100) {
            showVideoSendingToast();
            return;
        } else if (UIHelper.ScreenUtil.getDensity() == UIHelper.ScreenUtil.scaleFactor && UIHelper.ScreenUtil.getScreenSizeLayout() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            showUnplayableGifOnMdpi();
            return;
        } else if (status == 107 && direction == 401 && maxDisplayDuration > 0) {
            return;
        } else if (((direction == 400 && isAnimated) || (direction == 401 && maxDisplayDuration > 0))) {
            showUnplayableDialog = true;
        }

        if (showUnplayableDialog) {
            if (contentType == ContentType.GIF_CHAT) {
                showUnplayableGifDialog(direction);
            } else {
                showUnplayableVideoDialog(direction);
            }
        } else if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, (contentType == ContentType.GIF_CHAT ? R.string.gif_downloading : R.string.video_downloading), Toast.LENGTH_LONG).show();
        } else {
            if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(streamUrl)) {
                showExpiredMessageDialog();
                return;
            }else{
                // These keys are read by GifChatFullScreenPlayingMode; the same bundle is stored
                // in the no-song dialog, so both launch paths pass identical extras.
                Bundle bundle = new Bundle();
                // A local path takes priority over the stream URL, and only one of the two is
                // stored.
                if (!TextUtils.isEmpty(filePath)) {
                    bundle.putString("gif_movie_path", filePath);
                } else if (!TextUtils.isEmpty(streamUrl)) {
                    bundle.putString("gif_stream_url", streamUrl);
                }
                // A null or empty overlay text is stored as an empty string.
                bundle.putString("overlay_gif_movie_text", TextUtils.isEmpty(text) ? "" : text);
                bundle.putDouble("gif_max_display_duration", maxDisplayDuration);
                bundle.putLong("gif_message_id", messageId);
                bundle.putInt("gif_message_direction", direction);
                bundle.putLong("gif_thread_id", threadId);
                bundle.putInt("video_overlay_y_position", overlayYPosition);
                bundle.putString("gif_audio_stream_url", audioUrl);

                // Offline video that has an audio URL asks for confirmation first; the dialog
                // cannot be cancelled, and its "no_song" tag is handled in onDialogButtonClicked,
                // which starts the player with the stored bundle.
                if (!IoUtils.AudioFeature.isNetworkConnected() && !TextUtils.isEmpty(audioUrl) && contentType == ContentType.VIDEO_CHAT) {
                    DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(
                                            getString(R.string.video_without_music), null, 0, "Yes", "No");
                    dialog.setCancelable(false);
                    dialog.getArguments().putBundle("internal_media_player", bundle);
                    UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "no_song");
                } else {
                    Intent i = new Intent(this, GifChatFullScreenPlayingMode.class);
                    i.putExtras(bundle);
                    CoreConversationScreen.this.startActivity(i);
                }
            }
        }
    }


    /**
     * Picks the already-played text for incoming (400) and the privacy text for outgoing (401);
     * any other direction fails the check and shows nothing.
     */
    private void showUnplayableGifDialog(int direction) {
        String title;
        String message;

        if (direction == 400) {
            title = getString(R.string.gif_already_played);
            message = getString(R.string.already_viewed_disappearing_gif);
        } else if (direction == 401) {
            title = getString(R.string.gif_sent);
            message = getString(R.string.to_keep_your_gif_private);
        } else {
            Checks.require(DebugFlags.enabled, "Invalid direction");
            return;
        }

        final DialogFragment dialog = UIHelper.Dialog.createMessageDialog(message, title);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "unplayable_gif_dialog");
    }

    /**
     * Same direction rules as the GIF dialog. It reuses the "unplayable_gif_dialog" tag, which no
     * branch of onDialogButtonClicked matches, so its buttons do nothing beyond closing it.
     */
    private void showUnplayableVideoDialog(int direction) {
        String title;
        String message;

        if (direction == 400) {
            title = getString(R.string.vid_already_played);
            message = getString(R.string.already_viewed_disappearing_vid);
        } else if (direction == 401) {
            title = getString(R.string.vid_sent);
            message = getString(R.string.to_keep_your_vid_private);
        } else {
            Checks.require(DebugFlags.enabled, "Invalid direction");
            return;
        }

        final DialogFragment dialog = UIHelper.Dialog.createMessageDialog(message, title);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "unplayable_gif_dialog");
    }

    private void showVideoSendingToast() {
        Toast.makeText(this, R.string.video_sending, 2000).show();
    }

    /**
     * The title is parsed as HTML, and the message id is stored in the dialog arguments, where the
     * "retry_sending" branch of onDialogButtonClicked reads it back with -1 as default.
     */
    @Override
    public void showRetryDialog(long messageId, String title) {
        DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(Html.fromHtml(title),null, 0, getString(R.string.retry), getString(R.string.cancel));

        final Bundle bundle = dialog.getArguments();
        bundle.putLong("internal_id_to_resend", messageId);

        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "retry_sending");
    }

    /**
     * The message is loaded and resent off the UI thread by ConversationItemLoader on a new
     * thread.
     */
    protected void resendMessage(long internalMessageId) {
        new Thread(new ConversationItemLoader(this, internalMessageId)).start();
    }

    /**
     * Rebuilds an outgoing rich message from the cursor row and sends it again. The address and
     * its type come from columns 11 and 12, the content type from 21, the payload JSON from 19,
     * and the media list from 17; the subclass builds the message and the subclass sender sends it
     * under the original internal id.
     */
    private void performDefaultResending(Cursor cursor) {
        AppLogger.getInstance().info("performDefaultResending()");

        final String contentType = cursor.getString(21);
        final long internalMessageId = cursor.getLong(0);
        final String address = cursor.getString(11);
        final int recipientType = cursor.getInt(12);
        final int direction = cursor.getInt(22);
        final String messageTag = cursor.getString(23);
        final String attributes = cursor.getString(20);
        final String payload = cursor.getString(19);
        final String mediaObjects = cursor.getString(17);

        ContactIdentifier contactIdentifier = null;

        // Type codes map to identifiers: 11 phone, 13 numeric network id, 10 user id, 14 username;
        // 14 is also the code RecipientResolveTask reads as a username.
        switch (recipientType) {
            case 11:
                contactIdentifier = new PhoneAddress(address);
                break;
            case 13:
                contactIdentifier = new InstagramIdentity(Long.parseLong(address));
                break;
            case 10:
                contactIdentifier = new UserIdParam(address);
                break;
            case 14:
                contactIdentifier = new UsernameParam(address);
                break;
            default:
                Checks.require(false, "Unsupported recipientType: " + recipientType);
        }

        ContentType contentTypeValue = ContentType.fromString(contentType);

        // Only MANGO_LIGHT content marks the rebuilt identifier as verified.
        contactIdentifier.setVerified(contentTypeValue == ContentType.MANGO_LIGHT);
        final MediaObject obj = MediaObject.fromJson(payload);

        List<MediaObject> mediaList = null;
        // An empty media column leaves mediaList null for buildRichMessage.
        if (!TextUtils.isEmpty(mediaObjects)) {
            mediaList = MediaObject.fromJsonArray(mediaObjects);
        }

        // Runs the recipient hook for this message's own identifier, which can differ from the
        // screen's recipient.
        onRecipientResolved(contactIdentifier);

        RichMessageBase richMessage = buildRichMessage(contentTypeValue, attributes, direction, threadId, obj, mediaList, contactIdentifier);

        // A JSONException is only logged, and the message is still handed to the sender
        // afterwards.
        try {
            richMessage.setAttributesFromContentType(messageTag, CommunicationsRequest.CaptionType.APPLICATON, 0);
            richMessage.assemblePayload();
        } catch (JSONException e) {
            AppLogger.getInstance().log(Level.WARNING, e);
        }

        MessageSender sender = createMessageSender();
        sender.loadAndSend(richMessage, internalMessageId, threadId);
    }

    /**
     * Returns null by default. performDefaultResending calls methods on the result, so a subclass
     * whose messages reach that path has to return a message here.
     */
    protected RichMessageBase buildRichMessage(ContentType contentType, String attributes, int direction, long threadId, MediaObject mediaObject, List<MediaObject> mediaObjects,
                                               ContactIdentifier contactIdentifier) {
        return null;
    }

    public void onAppletResend(Cursor cursor) {
        Checks.require(false, "Applet should resend this message type");
    }

    /**
     * Below Honeycomb the old text-only ClipboardManager is used; newer versions place a
     * plain-text ClipData labeled "clipboard_label".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private void copyToClipboard(final  String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        }else{

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("clipboard_label",text);
            clipboard.setPrimaryClip(clip);

        }
    }

    /**
     * The bundle keys match the ones handleForwardedMessage reads; request code 7 brings the
     * picked conversation back to onActivityResult.
     */
    private void forwardMessage(long messageId, boolean isRichMessage) {
		final Intent intent = new Intent(this, CoreSelectGroupOrContactScreen.class);
		final Bundle bundle = new Bundle();
		bundle.putBoolean("forwardedMessageRich", isRichMessage);
		bundle.putLong("forwardedMessageId", messageId);
		intent.putExtra("bundle_payload", bundle);
		startActivityForResult(intent, 7);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 7 is the forward picker, 8 the group details screen, 11 the contact
		// editor or inserter; any other code goes to the superclass.
		switch (requestCode) {
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    Assertions.check(DebugFlags.enabled && data.getExtras() != null, "null extras? not allowed!");

                    // This screen finishes before the target conversation opens, so forwarding
                    // replaces it rather than stacking on it.
                    finish();

                    final String resultName = data.getExtras().getString("new_message_name");
                    final String resultNumber = data.getExtras().getString("new_message_phone_number");

                    Intent openConversationIntent = UIHelper.ConversationHelper.createConversationIntent(CoreConversationScreen.this, resultName,
                            data.getExtras().getLong("new_message_thread_id"), data.getExtras().getString("new_message_group_id"), resultNumber);

                    // on forwards, we might have a message in the extras, that needs to be forwarded
                    Checks.require(DebugFlags.enabled && data.hasExtra("bundle_payload"), "The bundle payload must be in the extras");
                    // Carrying the payload on makes the new conversation's handleForwardedMessage
                    // submit the forward.
                    if (data.hasExtra("bundle_payload")) {
                        openConversationIntent.putExtra("bundle_payload", data.getBundleExtra("bundle_payload"));
                    }

                    CoreConversationScreen.this.startActivity(openConversationIntent);
                }
                break;
            case 8:
                // Only result code 13 from group details closes this conversation.
                if (resultCode == 13) {
                    finish();
                }
                break;
            case 11:
                // Drops the cached contact bitmap and posts 4015, which onSuccessMessage handles
                // by reloading the header picture from the contact database.
                if(recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE) {
                    final PhoneAddress phoneRecipient = (PhoneAddress) recipient;
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(phoneRecipient.getAddress());
                    EventBus.getInstance().post(4015);
                } else {
                    Checks.require(false, "unhandled address type for this action. Are you sure that contact saving must be when having non-phone nr address type?");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each call replaces contactFinder with a new task for the phone number, so a listener set on
	 * an earlier finder does not carry over.
	 */
	private void startContactLookup(ContactIdentifier address) {
		Checks.require(DebugFlags.enabled
				&& address.getType() == ContactIdentifier.ContactIdentifierType.PHONE,
				"unsupported address type: " + address.getType());

		switch (address.getType()) {
		case PHONE:
			PhoneAddress addr = (PhoneAddress) address;
			contactFinder = new ContactIdFinderTask(addr.getAddress());
			contactFinder.execute();
			break;
        default:
            break;
		}
	}

    /**
     * Create a overlay that will be added above the ListView only
     */
    protected ConversationInputOverlayView createInputOverlay() {
        return null;
    }

    /**
     * Shows the default input.
     */
    private void onLayerMoved() {
        // The subclass tag must be non-empty and must be one that createInputFragment can build.
        final String tag = getDefaultInputTag();
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(tag), "cannot have empty default tag!");
        showInput(tag);
    }

    private void onFlickStart() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("loadAllItems", false);

        // initLoader reuses an existing loader with this id and delivers its last data instead of
        // running a new load. Ids 25 and 26 must match the ids accepted by the two onCreateLoader
        // methods.
        getSupportLoaderManager().initLoader(25, bundle, conversationLoader);
        getSupportLoaderManager().initLoader(26, null, mediaLoaderCallbacks);
    }

    @Override
    public boolean onSuccessMessage(Message message) {
        switch (message.what) {
            // Repeats the phone contact lookup, which replaces contactFinder with a new task.
            case 1062:
                if (recipient.getType() ==  ContactIdentifier.ContactIdentifierType.PHONE) {
                    startContactLookup(recipient);
                }
                break;
            case 1101: {
                // obj must be a String array of phone numbers; each cached bitmap is evicted and
                // the list redrawn so avatars reload.
                final String[] phoneNumbers = (String[]) message.obj;
                for (String pNumber : phoneNumbers) {
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(pNumber);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } break;
            case 4006:
                // obj is either a list of thread keys or null, and null counts as a change to this
                // thread. arg1 1 reloads items and arg1 2 reloads the group title.
                List<InboxManager.ThreadKey> threadIds = (List<InboxManager.ThreadKey>) message.obj;

                boolean shouldRefresh = false;
                boolean shouldPlayRecvSound = false;

                if(threadIds != null){
                    for (InboxManager.ThreadKey key : threadIds) {
                        if (key.getThreadId() == threadId) {
                            shouldRefresh = true;
                            // Example: arg2 1 with the app in the foreground gives true, and
                            // reloadItems then also marks the thread read.
                            shouldPlayRecvSound = message.arg2 == 1 && !PingerApplication.getInstance().isBackground();
                            break;
                        }
                    }
                }else{
                    shouldRefresh = true;
                }


                if (shouldRefresh) {
                    switch (message.arg1) {
                        case 1:
                            reloadItems(shouldPlayRecvSound);
                            break;
                        case 2:
                            new GroupTitleLoadTask().execute();
                            break;
                        default:
                            Checks.require(false,
                                    "unknown arg: " + message.arg1);
                    }
                }
                break;
            case 4007:
                if (message.obj != null) {
                    // obj is an Object array whose index 1 holds the thread id as a Long; only a
                    // match with this thread reloads.
                    Object[] info = (Object[]) message.obj;
                    long threadIdForMessage = (Long) info[1];
                    if(info[2] != null){
                        long id = (Long)info[2] ;
                    }
                    if (threadId == threadIdForMessage) {
                        reloadItems(false);
                    }
                }
                break;
            case 4013:
                String phoneNumber = (String) message.obj;
                if (recipient.getType() ==  ContactIdentifier.ContactIdentifierType.PHONE) {
                    // Only a phone recipient whose address equals the posted number refreshes its
                    // header.
                    if (((PhoneAddress) recipient).getAddress().equals(phoneNumber)) {
                        refreshHeaderPicture();
                    }
                }
                break;
            case 4014:
                onConversationChanged();
                // Records the participant count as text, with counts above 20 grouped: 7 gives
                // "7", 25 gives "20+".
                if (adapter.getParticipants() != null && isGroup) {
                    AnalyticsManager.getInstance().recordEventParam("Group Message (on-net sent)", "Number of on-net group members", getMessageCount() > 20 ? "20+" : String.valueOf(getMessageCount()), true);
                }
                break;
            case 4015:
                refreshHeaderPicture();
                break;
        }
        // The superclass still sees every message after the local handling.
        return super.onSuccessMessage(message);
    }

    /**
     * Returns the adapter's participant count, so the participants must already be set.
     */
    protected int getMessageCount() {
        return adapter.getParticipants().size();
    }

    protected void loadGroupMembers() {
        Assertions.check(DebugFlags.enabled && isGroup, "should be a group!");
        // Runs in the background with threadId as the only parameter.
        new ParticipantsLoadTask().execute(threadId);
    }

    public void onConversationChanged() {
        // Subclasses can return false from shouldAutoScroll to keep the position after a
        // conversation change.
        if (shouldAutoScroll()) {
            onFlickEnd();
        }
    }

    protected boolean shouldAutoScroll() {
        return true;
    }

    /**
     * @brief Scrolls to the end of the list.
     */
    private void onFlickEnd() {
        // Because the header takes list position 0, the adapter count is the list position of the
        // last row: with 40 items, position 40.
        scrollToPosition(adapter.getCount());
    }

    protected void scrollToPosition(int position) {
        // Runs at least 50 ms later on the UI thread, after the current work such as the adapter
        // update in onLoadFinished has finished.
        listView.postDelayed(new ScrollToPositionRunnable(this, position), 50);
    }

    public void reloadItems(boolean isIncoming) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("loadAllItems", loadAllItems);
        // restartLoader runs onCreateLoader again with the unchanged mode, so isFullReload comes
        // out false: shouldLoadAllItems true with loadAllItems true gives true && !true.
        getSupportLoaderManager().restartLoader(25, bundle, conversationLoader);

        if (isIncoming) {
            markMessagesAsRead();
        }
    }

    /**
     * @brief Gets the current input fragment.
     */
    protected ConversationIntentHandler getCurrentInputFragment() {
        // Both checks fail when no input fragment has been shown yet or its tag is not in the
        // fragment manager.
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(currentInputTag), "Current fragment tag is empty!");
        ConversationIntentHandler inputFragment = (ConversationIntentHandler) getSupportFragmentManager().findFragmentByTag(currentInputTag);
        Preconditions.require(DebugFlags.enabled && inputFragment != null, "cannot find the input fragment!");
        return inputFragment;
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (!hasActionBar()) {
            return;
        }

        // These views exist only in the custom action bar view; without an action bar they stay
        // null.
        contactNameText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.iv_conversation_contact_text);
        profileImage = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.conversation_header_profile_picture);
        ImageView profilePictureMask = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.conversation_header_profile_picture_mask);
        // The mask over the picture is what gets clicks; onClick sends them to
        // onProfilePictureClicked.
        profilePictureMask.setOnClickListener(this);

        // setupListView ran in onCreate, before this custom view existed: its title goes on it now.
        if (hasSpecialConversation()) {
            showPingerTitle();
        } else {
            if (isGroup) {
                setUpGroupTitle();
            }
            setActionBarTitle(title);
        }
    }

    @Override
    protected void setActionBarTitle(final String title) {
        if (!hasActionBar()) {
            return;
        }

        // An empty title fails the check, so callers skip the call rather than pass an empty
        // string.
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(title), "Do not set empty title. Not calling this method is enough");
        View contactPictureView = getSupportActionBar().getCustomView().findViewById(R.id.rl_contact_picture);
        TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        titleTextView.setText(title);

        // Centers the title plus picture: padding is half the screen width minus half their
        // combined width, floored at the minimum. Example: width 720, text 200, picture 60 gives
        // 360 - 130 = 230; a 700-pixel text gives -20, so the minimum is used.
        final int minimumSize = getResources().getDimensionPixelSize(R.dimen.title_text_padding_left);
        // Special and group conversations hide the picture, so only the text width is centered.
        final int pictureSizePixel = hasSpecialConversation() || isGroup  ? 0 : getResources().getDimensionPixelSize(R.dimen.picture_size_smaller);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final float textSize = titleTextView.getPaint().measureText(title);
        int paddingSize = (screenWidth / 2) - (int)((textSize + pictureSizePixel)/2.f);
        paddingSize = paddingSize < minimumSize ? minimumSize : paddingSize;

        contactPictureView.setPadding(paddingSize, contactPictureView.getPaddingTop(), contactPictureView.getPaddingRight(), contactPictureView.getPaddingBottom());
    }

    @Override
	protected int getCustomActionBarView() {
		return R.layout.conversation_header;
	}

	protected void refreshHeaderPicture() {
		// Both tags on the image view are cleared before the new cache load is bound to it.
		profileImage.setTag(null);
		profileImage.setTag(R.drawable.pinger_logo, null);
        // Only phone recipients are supported; any other type fails the check without loading.
        switch (recipient.getType()){
            case PHONE:
                PhoneAddress phone = (PhoneAddress) recipient;
                updateContactText();
                // Evicting first makes the cache load the photo again from the contact database
                // instead of returning the old bitmap, with a transparent placeholder meanwhile.
                CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(recipient.getAddress());
                CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(ContactPhotoLoader.getDatabaseInstance(), phone.getAddress(), profileImage, android.R.color.transparent);
                break;
            default:
                Checks.require(false, "unknown address type: " + recipient.getType());
        }
	}

	protected void updateContactText() {
		// Shows initials of the current title, so it must run after title is final.
		contactNameText.setText(UIHelper.NameUtil.getInitials(title));
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (R.id.conversation_header_profile_picture_mask == viewId) {
			onProfilePictureClicked();
		} else if (R.id.conversation_load_more_button == viewId) {
            // Restarts loader 25 with all items; onCreateLoader then marks this as a full reload
            // if it was limited before.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("loadAllItems", true);
            getSupportLoaderManager().restartLoader(25, bundle, conversationLoader);
		}
		// The superclass also gets every click, including ones handled here.
		super.onClick(view);
	}

    protected void onProfilePictureClicked() {
        // Acts only for phone recipients, where startContactLookup has created contactFinder.
        if(recipient.getType() == ContactIdentifier.ContactIdentifierType.PHONE) {
            Assertions.check(DebugFlags.enabled && contactFinder != null,
                    "contact finder not initialized!");

            // When the finder is not done, this screen registers as listener and shows a loading
            // dialog; onFinderReady then closes it and carries on.
            if (contactFinder.isFinderReady()) {
                handleBackPress();
            } else {
                contactFinder.setFinderListener(this);
                showLoadingDialog(true);
            }
        }
    }

    /**
     * Opens the system contact editor for a known contact, or the contact inserter otherwise, both
     * with request code 11.
     */
    private void handleBackPress() {
        if (contactFinder.isInAddressBook()) {
            final long rawContactId = contactFinder.getContactId();
            AppLogger.getInstance().info("Conversation: Edit Contact");
            startActivityForResult(IoUtils.ContactIntents.createEditIntent(rawContactId), 11);
        } else {
            AppLogger.getInstance().info("Conversation: Add new contact");
            PhoneAddress phoneAddress = (PhoneAddress) recipient;
            // The title is given as the new contact's name only when it is not a valid phone
            // number, which is the case when it came from a name extra.
            startActivityForResult(IoUtils.ContactIntents.createInsertIntent(phoneAddress.getAddress(), IoUtils.AvatarLoader.isValidPhoneNumber(title) ? null : title), 11);
        }
    }

    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    @Override
    public void onPhotoReady(Bitmap pictureBitmap, String pictureLocalPath) {
        AppLogger.getInstance().info("Received bitmap. Path: " + pictureLocalPath);
        Checks.require(DebugFlags.enabled && pictureLocalPath != null, "The received path is null");
        // The picked photo's path is saved as a draft on whichever input fragment is current.
        getCurrentInputFragment().saveDraft(pictureLocalPath);
    }

    @Override
	public void onFinderReady() {
		// Closes the loading dialog from onProfilePictureClicked or the menu before opening the
		// contact screen.
		showLoadingDialog(false);
		handleBackPress();
	}

    /**
     * Uses the "loading" tag; hiding both dismisses and removes the dialog fragment by that tag.
     */
    public void showLoadingDialog(final boolean show) {
        if (show) {
            final DialogFragment dialog = UIHelper.Dialog.createProgressDialog(this);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "loading");
        } else {
            UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "loading");
            UIHelper.Dialog.removeDialog(getSupportFragmentManager(), "loading");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The current input fragment is notified after the superclass handled the press, so one
        // must be shown.
        getCurrentInputFragment().onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.conversation_view_menu, menu);

        // Returning false for special conversations keeps the menu from being displayed.
        return !hasSpecialConversation();
    }
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        boolean isBlockVisible = true;
        boolean isAddEditVisible = true;
        boolean isGroupVisible = true;
        // Groups show edit group and clear; one-to-one chats show block, add/edit contact and
        // clear.
        if (isGroup) {
            isBlockVisible = isAddEditVisible = false;
        } else {
            isGroupVisible = false;
        }
        MenuItem blockContactItem = menu.findItem(R.id.menu_block_contact);
        MenuItem groupItem = menu.findItem(R.id.menu_edit_group);
        MenuItem addEditContactItem = menu.findItem(R.id.menu_add_edit_contact);
        MenuItem clearConversationItem = menu.findItem(R.id.menu_clear_conversation);
        blockContactItem.setVisible(isBlockVisible);
        groupItem.setVisible(isGroupVisible);
        addEditContactItem.setVisible(isAddEditVisible);
        clearConversationItem.setVisible(true);
        // The item reads edit contact only once the finder is done and found the number in the
        // address book; otherwise it reads add contact.
        addEditContactItem.setTitle(contactFinder != null && contactFinder.isFinderReady() && contactFinder.isInAddressBook() ? R.string.menu_edit_contact : R.string.menu_add_contact);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_clear_conversation) {
            UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                    UIHelper.Dialog.createMessageDialogWithNegative(
                            getString(R.string.clear_conversation_message),
                            null,
                            -1,
                            getString(R.string.clear_conversation_button),
                            getString(R.string.button_cancel)),
                    "clear_conversation_dialog");
        } else if (itemId == R.id.menu_add_edit_contact && contactFinder != null) {
            if (contactFinder.isFinderReady()) {
                handleBackPress();
            } else {
                contactFinder.setFinderListener(this);
                showLoadingDialog(true);
            }
        } else if (itemId == R.id.menu_block_contact) {
            UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                    UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.block_contact_message),
                            null,
                            -1,
                            getString(R.string.block_contact_button),
                            getString(R.string.button_cancel)),
                    "block_contact_dialog");
        } else if (itemId == R.id.menu_edit_group) {
            openGroupDetails();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogButtonClicked(int buttonId, DialogFragment dialog) {
        final String tag = dialog.getTag();
        // Null for every tag not listed in DialogConfig, such as the clear, block, retry and
        // no-song tags handled by name below.
        final DialogConfig config = DialogConfig.getConfigFromDialogTag(tag);

        // Each named dialog acts only on its positive button.
        if ("clear_conversation_dialog".equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                removeConversation(false);
            }
        } else if ("block_contact_dialog".equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                blockContact();
            }
        } else if ("retry_sending".equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                long internalMessageId = dialog.getArguments().getLong("internal_id_to_resend", -1);

                if (internalMessageId >= 0)
                    resendMessage(internalMessageId);
                else
                    AppLogger.getInstance().warning("Conversation: attempting to resend message, but internalMessageId is -1!");
            }
        } else if (config != null) {
            // For context menus the button id is the index of the chosen row in the config's
            // string array, and the payload bundle was stored by ConversationItemLoader's
            // long-click handler. Example: copying from a text message uses TEXT and copies its
            // messageText.
            Bundle bundle = dialog.getArguments().getBundle("dialogPayload");
            String[] items = getResources().getStringArray(config.optionsArrayRes);

            Checks.require(DebugFlags.enabled && buttonId < items.length, "The index of the item cannot be larger than the size of the string array");

            String item = items[buttonId];
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(item), "The dialog item cannot be null");

            // Choices are matched by their displayed string, so the array entries have to equal
            // these string resources exactly.
            if (item.equals(getString(R.string.delete))) {
                deleteMessage(bundle.getLong("messageId"));
            } else if (item.equals(getString(R.string.forward))) {
                // Forwarding needs a logged-in user; otherwise the splash flow starts instead.
                if (!CoreService.getInstance().isUserLoggedIn()) {
                    UIHelper.SplashNavigator.launchWithSplash(this);
                } else {
                    forwardMessage(bundle.getLong("messageId", -1),
                            !(config == DialogConfig.PICTURE || config == DialogConfig.TEXT));
                }
            } else if (item.equals(getString(R.string.copy))) {
                copyToClipboard(bundle.getString("messageText"));
            } else if (item.equals(getString(R.string.save))) {
                String imageUrl = bundle.getString("messagePath");
                saveMedia(imageUrl);
            } else if (item.equals(getString(R.string.view_message_details))) {
                // Only the sticker menu stores "messageTimestamp"; a missing key reads as 0.
                showMessageTimestamp(bundle.getLong("messageTimestamp"));
            }

        } else if ("no_song".equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                Intent i = new Intent(this, GifChatFullScreenPlayingMode.class);
                i.putExtras(dialog.getArguments().getBundle("internal_media_player"));
                CoreConversationScreen.this.startActivity(i);
            } else {
                // The negative button only dismisses, so the player is not started.
                dialog.dismiss();
            }
        }
    }

    private void showMessageTimestamp(long timestamp) {
        // Formats the timestamp into the sent_timestamp string with the "on" connector between
        // date and time.
        DialogFragment dialogFragment = UIHelper.Dialog.createMessageDialog(String.format(getString(R.string.sent_timestamp), UIHelper.DateFormatter.formatDateTime(timestamp, getString(R.string.on))), null);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialogFragment, "message_timestamp_dialog");
    }

    /**
     * Shows the loading dialog, then sends a block request for phone, user id or username
     * recipients; other types close the dialog again and fail the check. The request reports back
     * through onRequestCompleted.
     */
    private void blockContact() {
        showLoadingDialog(true);
        ContactIdentifier contactId = null;
        switch (recipient.getType()) {
            case PHONE:
                contactId = (PhoneAddress) recipient;
                break;
            case USER_ID:
                contactId = (UserIdParam) recipient;
                break;
            case USERNAME:
                contactId = (UsernameParam) recipient;
                break;
            default:
                showLoadingDialog(false);
                Checks.require(false, "unhandled address type: " + recipient.getType());
                break;
        }

        if (contactId != null) {
            BlockAddressRequest request = new BlockAddressRequest(contactId.getAddress(), contactId.getType());
            request.setBlocked(true);
            request.setCallback(this);
            request.send();
        }

    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        // For result 1082 both outcomes go through runOnUiThread, so the reaction runs on the UI
        // thread whichever thread delivers the callback.
        switch (message.what) {
            case 1082:
                if (MessageUtils.isError(message)) {
                    runOnUiThread(new ErrorRunnable(this));
                } else {
                    runOnUiThread(new ConversationRefreshRunnable(this));
                }
                break;
        }

        super.onRequestCompleted(response, message);
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // do nothing
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        // do nothing
    }

    protected void showRichMessage(final long messageId, final boolean isIncoming) {
        // Updates the conversation for the message on a new thread via ConversationUpdateTask.
        new Thread(new ConversationUpdateTask(this,isIncoming,messageId)).start();
    }

    protected void reloadConversation(long messageId) {
        // Reloads around the given message on a new thread via ConversationLoadRunnable.
        new Thread(new ConversationLoadRunnable(this,messageId)).start();
    }

    @Override
    public boolean onMessage(Message message) {

        switch (message.what) {
            case 4012: {
                // The payload's sequence is used as the message id; disappearing-ink payloads go
                // to showRichMessage with incoming true whenever arg1 is not 400, and all others
                // reload.
                SequencedPayload payload = (SequencedPayload) message.obj;
                if (payload.getPayload() == TextAnimation.DISAPPEARING_INK) {
                    showRichMessage(payload.getSequence(), message.arg1 != 400);
                    break;
                }
                reloadConversation(payload.getSequence());
            } break;
            case 4016: {
                // obj must be a non-negative Long message id.
                final long internalMessageId = (Long) message.obj;
                Assertions.check(DebugFlags.enabled && internalMessageId >= 0, "invalid messageId");
                reloadConversation(internalMessageId);
            } break;
        }
        return super.onMessage(message);
    }

    public void removeConversation(boolean onFinish) {
        // The flag is passed through to RemoveConversationTask; the clear-conversation dialog
        // passes false.
        new RemoveConversationTask(this,onFinish).execute();
    }

    protected void deleteMessage(long messageId) {
        new ClearConversationTask(this,messageId).execute();
    }

    // hook for subclasses
    public void onGroupUpdated() {
    }

    protected void saveMedia(String data) {
        // The path or URL from the context menu payload is saved by SaveConversationPictureTask.
        new SaveConversationPictureTask(this,data).execute();
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * The same tag only re-notifies onInputFragmentShown; a new tag hides the current fragment and
     * then shows an existing fragment with that tag or adds a newly created one. args reach a new
     * fragment as arguments and an existing one through ShowInputFragmentRunnable.
     */
    protected void showInputFragment(final String tag, Bundle args) {
        // create or inflate the respective input
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!tag.equals(currentInputTag)) {
            if (!TextUtils.isEmpty(currentInputTag)) {
                // Has to run before currentInputTag changes below, since getCurrentInputFragment
                // looks up the old tag.
                transaction.hide(getCurrentInputFragment());
            }

            final ConversationIntentHandler inputFragment = (ConversationIntentHandler) getSupportFragmentManager().findFragmentByTag(tag);
            if (inputFragment == null) {
                // create new input fragment
                ConversationIntentHandler newInputFragment = createInputFragment(tag);
                if (args != null) {
                    newInputFragment.setArguments(args);
                }
                transaction.add(R.id.conversation_input, newInputFragment, tag);
                transaction.commit();
                // Posted rather than called inline because commit only schedules the transaction;
                // the follow-up runs after it on the handler.
                handler.post(new ConversationLaunchTask(this, newInputFragment));
            } else {
                // show existing one
                transaction.show(inputFragment);
                transaction.commit();
                handler.post(new ShowInputFragmentRunnable(this, tag, args));
            }
        } else {

            onInputFragmentShown(tag, args);
        }


        // Set last in every path, so the hide above always targeted the previous fragment.
        currentInputTag = tag;
    }

    protected void showInput(final String tag) {
        showInputFragment(tag, null);
    }

    public void onInputFragmentShown(String tag, Bundle extraData) {
        // Only the simple input with show_keyboard set to true gets a fresh sender; all other
        // cases do nothing.
        if ("input_simple".equals(tag)
                && extraData != null
                && extraData.containsKey("show_keyboard")
                && extraData.getBoolean("show_keyboard") == true) {

            ((ConversationSimpleInputFragment)getCurrentInputFragment()).setSender(getKeyboardState());
        }
    }

    public ConversationIntentHandler createInputFragment(String tag) {
        // Must not be called for a tag already in the fragment manager; only "input_simple" is
        // built here, so subclasses that use other tags must override.
        Assertions.check(DebugFlags.enabled && (getSupportFragmentManager().findFragmentByTag(tag) == null),
                "search yields a result!");

        ConversationIntentHandler fragment = null;
        if ("input_simple".equals(tag)) {
            fragment = new ConversationSimpleInputFragment();
            ((ConversationSimpleInputFragment)fragment).setSender(getKeyboardState());
        } else {
            Checks.require(false, "unhandled tag: " + tag);
        }

        Preconditions.require(DebugFlags.enabled && fragment != null, "fragment is null!");
        return  fragment;
    }

    public SimpleMessageSender getKeyboardState() {
        // Each call returns whatever SimpleMessageSender.initExecutor gives, used both for plain
        // forwards and as the simple input's sender.
        return SimpleMessageSender.initExecutor();
    }

    /**
     * Displays the button in case there are more items to be loaded. Subclasses can override this method to show or not the button
     */
    protected void showLoadMoreButton() {
        AppLogger.getInstance().log(Level.INFO,"Reached top of list with more items");
        // Overriding this lets a subclass keep the button hidden even when a limited load fills
        // 100 rows.
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Method that gets executed when the items have been loaded.
     * @param cursor - The cursor is always up-to-date by the time this method is called
     * @param isFirstLoad
     */
    protected void onItemsLoaded(Cursor cursor, boolean isFirstLoad) {
        // Priority: a full reload scrolls to where the earlier rows meet the older ones; otherwise
        // a pending position wins over the end-of-list scroll. Example: after load more with 250
        // items, the target is 250 - 100 + 1 = 151, the +1 covering the header.
        if (!isFullReload) {
            if (pendingScrollPosition != -1) {
                scrollToPosition(pendingScrollPosition);
                pendingScrollPosition = -1;
            } else if (atListEnd) {
                onFlickEnd();
            }
        } else {
            scrollToPosition((adapter.getCount() - 100) + 1);
        }
    }

    /**
     * Tracks whether the last row is visible and forwards scroll states to the adapter; overriding
     * createScrollListener drops both.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts include header and footer views: first 90, visible 11, total 101 gives true.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                atListEnd = true;
            } else {
                atListEnd = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // GIF caching is on only while flinging or touch scrolling and off when idle.
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState
                    || AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                GifCache.getInstance().setEnabled(true);
            } else {
                GifCache.getInstance().setEnabled(false);
            }

            if(adapter!=null){
                adapter.setScrollState(scrollState);
            }
        }
    }

    /**
     * @brief Loads the group title in a new thread.
     */
    public class GroupTitleLoadTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... args) {
			return loadGroupTitle(args);
		}

		@Override
		protected void onPostExecute(String name) {
			onGroupTitleLoaded(name);
		}

		protected String loadGroupTitle(Void... args) {
			ConversationDatabase db = null;
			try {
				// The database is opened here and closed in the finally block, even when the query
				// throws.
				db = ConversationDatabase.getInstance().open();
				String contactName = db.getThreadContactName(threadId);
                // Groups without a stored name fall back to their members' names joined by
                // IoUtils.GroupNames.
                contactName = isGroup && TextUtils.isEmpty(contactName)
						? IoUtils.GroupNames.join(db.getThreadMembers(threadId))
						: contactName;
				return contactName;
			} finally {
				IoUtils.DbUtils.close(db);
			}
		}

		/**
		 * Runs on the UI thread; a non-empty name replaces the title, then the header initials and
		 * action bar title follow it.
		 */
		protected void onGroupTitleLoaded(String name) {
			super.onPostExecute(name);
            if (!TextUtils.isEmpty(name)) {
				title = name;
				refreshHeaderPicture();
				setActionBarTitle(title);
			}
		}
	}

    /**
     * Hook for subclasses, called with the data loaded by the media loader.
     */
    public void onMediaBytesLoaded(byte[] bytes) {
    }

    private void showExpiredMessageDialog() {
        final DialogFragment dialog = UIHelper.Dialog.createMessageDialog(getResources().getString(R.string.error_rich_message_expired), null);
        // Uses the expired-message text with no title under the "message_expired" tag.
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "message_expired");

    }

    public void showUnplayableGifOnMdpi() {
        DialogFragment dialog = UIHelper.Dialog.createMessageDialog(getString(R.string.unplayable_gif_on_mdpi_message), getString(R.string.unplayable_gif_on_mdpi_title));
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "unplayable_gif_on_mdpi_dialog");
    }

    private void clearInstantReplyExtra() {
        // subclasses decide whether the instant reply extra must be removed from the intent
        if (shouldClearInstantReply()) {
            // The activity intent object is edited and set back, so later getIntent calls lack the
            // extra.
            final Intent intent = getIntent();
            intent.removeExtra("finish_instant_reply");
            setIntent(intent);
        }
    }

    /**
     * False by default, so the instant-reply extra stays and readIntentExtras may post 1065.
     */
    protected boolean shouldClearInstantReply() {
        return false;
    }

    /**
     * Starts the group details activity.
     */
    public void openGroupDetails() {
        Checks.require(DebugFlags.enabled && isGroup, "cannot start group details screen from a non group conversation");
        // The target screen class comes from the application's applet config; request code 8 lets
        // result 13 close this screen.
        final Intent groupDetailsIntent = new Intent(this, PingerApplication.getInstance().getAppletConfig().getGroupDetailsScreen());
        groupDetailsIntent.putExtra("group_id", groupId);
        groupDetailsIntent.putExtra("thread_id", threadId);
        startActivityForResult(groupDetailsIntent, 8);
    }

    /**
     * Called when the list of participants has fully loaded and set it to the adapter. Can be overriden by subclasses to also know this information.
     * @param participants - All the members of the group
     * @param name - The group picture url
     */
    public void onParticipantsLoaded(List<GroupMember> participants, String name) {

    }

    /**
     * Set the new participant details to the adapter. Can be overriden by subclasses if they need to use the adapter otherwise.
     * @param mapping
     */
    public void updateParticipants(Map<String, String> mapping) {
        adapter.setParticipants(mapping);
        adapter.notifyDataSetChanged();
    }

    /**
     * @brief Loads the group members in a new thread.
     */
    class ParticipantsLoadTask extends AsyncTask<Long, Pair<String, List<GroupMember>>, Map<String, String>> {

        private ParticipantsLoadTask() {}

        @Override
        protected Map<String, String> doInBackground(Long... params) {
            return loadParticipants(params);
        }

        @Override
        protected void onPostExecute(Map<String, String> mapping) {
            onParticipantsReady(mapping);
        }

        @Override
        protected void onProgressUpdate(Pair<String, List<GroupMember>>... values) {
            updateGroupHeader(values);
        }

        /**
         * Loads the participants of a group and sends the participants and the group picture in the update callback.
         *
         * @param params threadId
         * @return the loaded members
         */
        protected Map<String,String> loadParticipants(Long... params) {

            ConversationDatabase db = null;
            Cursor pictureCursor = null;
            Map<String, String> mapping;
            try {
                db = ConversationDatabase.getInstance().open();

                // params[0] must be a non-negative thread id.
                final Long threaId = params[0];
                Checks.require(DebugFlags.enabled && threaId != null && threaId >= 0,
                        "Thread id can not be null or less than 0");

                List<GroupMember> members = db.getThreadMembers(threaId);
                pictureCursor = db.getThreadPhoto(threaId);

                String photoUrl = null;
                MediaObject object;

                // Only the first row's column 0 is read, as MediaObject JSON; an empty value or
                // empty cursor leaves the URL null.
                if (pictureCursor.moveToFirst()) {
                    String jsonObject = pictureCursor.getString(0);
                    if (!TextUtils.isEmpty(jsonObject)) {
                        object = MediaObject.fromJson(jsonObject);
                        photoUrl = object.getServerUrl();
                    }
                }

                // Published before the map is built, so the header can update while names are
                // still being joined.
                publishProgress(new Pair<>(photoUrl, members));

                mapping = new HashMap<>();
                for (GroupMember member : members) {
                    // Joins first and last name with a space; a null part is joined as the text
                    // "null", and a duplicate address keeps the last member's name.
                    mapping.put(member.getPrimaryAddress(), member.getFirstName() + " " + member.getLastName());
                }

            } finally {
                // The cursor is closed before the database, on success and on failure alike.
                IoUtils.DbUtils.close(pictureCursor);
                IoUtils.DbUtils.close(db);
            }

            return mapping;
        }

        protected void updateGroupHeader(Pair<String, List<GroupMember>>... members) {
            onParticipantsLoaded(members[0].second, members[0].first);
        }


        protected void onParticipantsReady(Map<String, String> mapping) {
            super.onPostExecute(mapping);
            updateParticipants(mapping);
        }
    }

    /**
     * Supplies the sender used for rich forwards and default resends.
     */
    protected abstract MessageSender createMessageSender();

    /**
     * Must name a tag that createInputFragment can build; it is shown by onLayerMoved during
     * setupListView.
     */
    protected abstract String getDefaultInputTag();

    /**
     * Loads the message cursor for loader 25 and pushes it to the adapter; loadStartTime times the
     * load for the log, and isFirstLoad stays true until the first load finishes.
     */
    public class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private long loadStartTime;
        private boolean isFirstLoad = true;

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            AppLogger.getInstance().log(Level.INFO, "Conversation: loader reset, changing cursor to null");
            adapter.changeCursor(null);
            adapter.notifyDataSetInvalidated();
        }

        /**
         * Initializes the load for conversation items.
         */
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            switch (id) {
                case 25:
                    AppLogger.getInstance().log(Level.INFO,"Conversation: started conversation loading...");
                    loadStartTime = System.currentTimeMillis();
                    boolean shouldLoadAllItems = args.getBoolean("loadAllItems",false);
                    // True only when moving from limited to all: requested true with loadAllItems
                    // false gives true; every other pair gives false.
                    isFullReload = shouldLoadAllItems && !loadAllItems;
                    loadAllItems = shouldLoadAllItems;
                    return new ContactCursorLoader(CoreConversationScreen.this,threadId,loadAllItems);
                default:
                    Checks.require(false, "invalid loader id: " + id);
            }

            // Reached only after the failing check for an unknown id.
            return null;
        }

        /**
         * Called on finished conversation messages load. The cursor is then sent to the adapter.
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {

            AppLogger.getInstance().log(Level.INFO,"Conversation: finished conversation items loading after: " + (System.currentTimeMillis() - loadStartTime) + " ms. ItemCount: " + cursor.getCount());
            // In all-items mode the button is hidden; in limited mode 99 rows hide it and 100 or
            // more show it.
            if (loadAllItems) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                if (cursor.getCount() < 100) {
                    loadMoreButton.setVisibility(View.GONE);
                } else {
                    showLoadMoreButton();
                }
            }

            adapter.changeCursor(cursor);
            // The delivered cursor must be a LastReadOutBoundMessage for this cast.
            adapter.setLastReadId(((LastReadOutBoundMessage) cursor).getOutboundMessageId());
            adapter.notifyDataSetChanged();

            // Scrolling runs after the adapter has the new cursor, so positions refer to the new
            // data.
            onItemsLoaded(cursor, isFirstLoad);

            isFirstLoad = false;
        }
    }

    /**
     * Loads avatar bytes for loader 26 and passes them to onMediaBytesLoaded; other ids give null,
     * and a reset needs no cleanup.
     */
    class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<byte[]> {

        private MediaLoaderCallbacks() {}

        @Override
        public void onLoadFinished(Loader<byte[]> cursorLoader, byte[] data) {
            onMediaLoaded(cursorLoader, data);
        }

        @Override
        public Loader<byte[]> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 26:
                    return new ContactAvatarLoader(CoreConversationScreen.this, threadId);
                default:
                    return null;
            }
        }

        public void onMediaLoaded(Loader<byte[]> cursorLoader, byte[] data) {
            onMediaBytesLoaded(data);
        }

        @Override
        public void onLoaderReset(Loader<byte[]> cursorLoader) {

        }
    }

    /**
     * Long clicks open a context menu built from a string array, with the message data stored
     * under "dialogPayload" and a tag that DialogConfig maps back to the same array. Taps go to
     * playback or full-screen viewing.
     */
    public class ConversationItemListener implements MessageClickListener, MessageLongClickListener {

        private ConversationAdapter adapter;

        /**
         * Until this is called, onAnimationEnded does nothing.
         */
        public void setAdapter(ConversationAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onTextLongClicked(long messageId, String text) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_text_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", messageId);
            payloadArguments.putString("messageText", text);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogTextLongClicked");
        }

        @Override
        public void onPictureLongClicked(long messageId, String imageUrl) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_picture_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", messageId);
            payloadArguments.putString("messagePath", imageUrl);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogPictureLongClicked");
        }

        @Override
        public void onThemeLongClicked(long internalMessageId, String richMessagePayloadData) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_fancy_theme_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", internalMessageId);
            // The raw rich payload data is stored as messageText, so the copy option copies that
            // payload.
            payloadArguments.putString("messageText", richMessagePayloadData);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogFancyThemeLongClicked");
        }

        @Override
        public void onOtherRichLongClicked(long messageId) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_other_rich_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", messageId);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogOtherRichLongClicked");
        }

        @Override
        public void onDisappearingLongClicked(long messageId) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_disappearing_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", messageId);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogDisappearingLongClicked");
        }

        @Override
        public void onGifClicked(long messageId, String localPath, String remoteStreamUrl, String overlayText,
                                 double maxDisplayDuration, int direction, boolean isAnimated, int status) {
            // GIF taps use no overlay offset and no audio URL.
            CoreConversationScreen.this.playRichMessage(messageId, status, direction, maxDisplayDuration, isAnimated,
                    localPath, remoteStreamUrl, overlayText, 0, null, ContentType.GIF_CHAT);
        }

        @Override
        public void onVideoClicked(long messageId, String localPath, String remoteStreamUrl, String overlayText,
                                   double maxDisplayDuration, int direction, boolean isAnimated, int status, String audioUrl, int overlayYPosition) {
            CoreConversationScreen.this.playRichMessage(messageId, status, direction, maxDisplayDuration, isAnimated,
                    localPath, remoteStreamUrl, overlayText, overlayYPosition, audioUrl, ContentType.VIDEO_CHAT);
        }

        @Override
        public void onAnimationEnded(long internalId) {
            if (adapter != null) {
                // Marks which message finished its animation and redraws the list.
                adapter.setAnimatedMessageId(internalId);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onImageClicked(long messageId, String path) {
            // Images without a local path are ignored.
            if(!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(CoreConversationScreen.this, CoreMediaFullScreen.class);
                intent.putExtra("image_url", path);
                intent.putExtra("message_id", messageId);
                intent.putExtra("thread_id", threadId);
                CoreConversationScreen.this.startActivity(intent);
            }
        }

        @Override
        public void onExpiredMessageClicked() {
            showExpiredMessageDialog();
        }

        @Override
        public void onStickerLongClicked(long messageId, long timestamp) {
            final DialogFragment dialog = UIHelper.Dialog.createContextMenuDialog(getResources().getStringArray(R.array.dialog_items_sticker_message));
            final Bundle dialogArguments = dialog.getArguments();
            final Bundle payloadArguments = new Bundle();
            payloadArguments.putLong("messageId", messageId);
            payloadArguments.putLong("messageTimestamp", timestamp);
            dialogArguments.putBundle("dialogPayload", payloadArguments);
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialogStickerLongClicked");
        }
    }

    /**
     * Pairs each context-menu string array with the tag its dialog is shown under;
     * onDialogButtonClicked resolves the chosen index against this array, so it must be the same
     * array ConversationItemListener used.
     */
    enum DialogConfig {

        TEXT(R.array.dialog_items_text_message, "dialogTextLongClicked"),
        PICTURE(R.array.dialog_items_picture_message, "dialogPictureLongClicked"),
        THEME(R.array.dialog_items_fancy_theme_message, "dialogFancyThemeLongClicked"),
        STICKER(R.array.dialog_items_sticker_message, "dialogStickerLongClicked"),
        OTHER(R.array.dialog_items_other_rich_message, "dialogOtherRichLongClicked"),
        DISAPPEARING(R.array.dialog_items_disappearing_message, "dialogDisappearingLongClicked");

        private final int optionsArrayRes;
        private final String dialogTag;

        private DialogConfig(int dialogItemsArrayRes, String dialogTag) {
            optionsArrayRes = dialogItemsArrayRes;
            this.dialogTag = dialogTag;
        }

        static DialogConfig getConfigFromDialogTag(String dialogTag) {
            DialogConfig[] values = DialogConfig.values();
            for (DialogConfig config : values) {
                // Calling equals on the config's tag means a null dialog tag returns null rather
                // than throwing.
                if (config.dialogTag.equals(dialogTag)) {
                    return config;
                }
            }

            return null;
        }
    }

    /**
     * Resolves the recipient from the address stored for the thread.
     */
    class RecipientResolveTask extends AsyncTask<Void, Void, Void> {

        private RecipientResolveTask() {}

        @Override
        protected Void doInBackground(Void... params) {
            return resolveRecipient(params);
        }

        protected Void resolveRecipient(Void... params) {
            // Only a stored record type of 14 replaces the recipient, with a UsernameParam built
            // from the stored address.
            final Pair<String, Integer> addressInfo = ConversationContactQueries.getRecordInfo(threadId);

            if (addressInfo != null) {
                // Only a stored type of 14 changes the recipient, to a username built from the
                // stored address; a null result or any other type keeps it.
                if (addressInfo.second == 14) {
                    recipient = new UsernameParam(addressInfo.first);
                }
            }

            return null;
        }
    }
}
