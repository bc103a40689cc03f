/*
 * Turns a cursor of conversation messages into list rows, picking among ten built-in row views or
 * views from an optional extension factory. getViewType is the single place that decides a row's
 * type: group events come first, then category and direction for simple messages, then content
 * type and version for rich ones. newView, bindView and getItemViewType all go through it, so the
 * view that is created and the view that is bound always agree. In group conversations most rows
 * are wrapped in a MessageViewWrapper that carries sender, seen-by and timestamp, and bindView
 * unwraps it before the type-specific binding runs. Sticker rows ask for an asynchronous decode
 * and record their view in stickerViews, and onResult later posts the animation to that view if
 * its tag still allows it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.components.WTPlaybackController;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.AbstractConversationItemView;
import com.galvidex.coreui.view.ConversationGroupSysMessageItemView;
import com.galvidex.coreui.view.InboundSimpleMessageItemView;
import com.galvidex.coreui.view.MessageViewWrapper;
import com.galvidex.coreui.view.OutboundSimpleMessageItemView;
import com.galvidex.coreui.view.free.style.FreeStyleStickerConversationItemView;
import com.galvidex.coreui.view.free.style.FreeStyleThemeConversationItemView;
import com.galvidex.coreui.view.free.style.StickerAnimationView;
import com.galvidex.coreui.view.rich.GifChatConversationItemView;
import com.galvidex.coreui.view.rich.JukeVoxConversationItemView;
import com.galvidex.coreui.view.rich.RichTextConversationItemView;
import com.galvidex.coreui.view.rich.UnsupportedRichMessageConversationItemView;
import com.galvidex.coreui.view.rich.VideoChatConversationItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adapter for the conversation view
 */
public class ConversationAdapter extends CursorAdapterBase implements ResultCallback {
	/**
	 * View type ids run from 0 to 9 and double as the adapter's item view types, so each one must
	 * stay unique and below CUSTOM_VIEW_ID_INCREMENT.
	 */
	private static final int VIEW_TYPE_INCOMING_SIMPLE_MESSAGE = 0;
	private static final int VIEW_TYPE_OUTGOING_SIMPLE_MESSAGE = 1;
	private static final int VIEW_TYPE_GIF_CHAT = 2;
	private static final int VIEW_TYPE_FREE_STYLE_THEME = 3;
	private static final int VIEW_TYPE_FREE_STYLE_STICKER = 4;
	private static final int VIEW_TYPE_JUKE_VOX = 5;
	private static final int VIEW_TYPE_VIDEO_CHAT = 6;
	private static final int VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE = 7;
	private static final int VIEW_TYPE_GROUP_SYSTEM_MESSAGE = 8;
	private static final int VIEW_TYPE_RICH_TEXT = 9;
	/** number of built-in view types; extension view types are counted on top of it. */
	private static final int CUSTOM_VIEW_ID_INCREMENT = 10;

	/**
	 * The three listeners are handed to the views that newView creates, and to the extension
	 * factory; each view type gets only some of them.
	 */
	private ResendListener resendListener;
	private MessageClickListener itemClickListener;
	private MessageLongClickListener itemLongClickListener;

	/**
	 * When true, rows are wrapped, group events get their own view type, and per-item timestamps
	 * and new-message animation are turned off.
	 */
	private boolean groupConversation;
	/**
	 * May be null. When set, it supplies view types, views and binding for rich content types that
	 * the switches here don't handle.
	 */
	private CursorViewFactory extensionFactory;

	/**
	 * Starts at 0, which is OnScrollListener.SCROLL_STATE_IDLE, so sticker decoding is allowed
	 * before any scroll event arrives.
	 */
	private int scrollState = 0;
	/**
	 * Passed to free style theme binding. It is true while idle or touch scrolling and false only
	 * during a fling.
	 */
	private boolean scrollIdle = true;
	/** whether links in free style theme messages are clickable. */
	private boolean linkClickEnabled = true;
	/** map with sticker id as key and animated sticker view as value. */
	private Map<String, View> stickerViews;
	/**
	 * One-shot marker set by setAnimatedMessageId; the sticker bind for that message resets it to
	 * -1 after using it once.
	 */
	private long animatedMessageId;
	
	/**
	 * @see CursorAdapterBase#getItem(int)
	 */
	@Override
    public Object getItem(int position) {
        
        // getCursor calls super.getItem rather than this method, which keeps this override from
        // calling itself forever.
        return getCursor(position);
    }
	
	/**
	 * The second parameter is the resend listener despite its name. The sticker view map is
	 * created here because bindFreeStyleStickerItem and onResult both use it without a null check.
	 */
	public ConversationAdapter(Context context, ResendListener itemContext, MessageClickListener itemClickListener,
			MessageLongClickListener itemLongClickListener, boolean groupConversation) {
		super(context);
		this.groupConversation = groupConversation;
		this.resendListener = itemContext;
		this.itemClickListener = itemClickListener;
		this.itemLongClickListener = itemLongClickListener;
		stickerViews =  new HashMap<String, View>();
	}
	
	/**
	 * Applied to each free style theme row on its next bind, so rows already on screen change only
	 * after they are rebound.
	 */
	public void setLinkClickEnabled(boolean linkClickEnabled) {
		this.linkClickEnabled = linkClickEnabled;
	}

	/**
	 * Set this before the list first asks for getViewTypeCount, because the count includes the
	 * factory's view types and the list reads it only once per adapter.
	 */
	public void setExtensionFactory(CursorViewFactory factory) {
		this.extensionFactory  = factory;
	}

	@Override
	public void setScrollState(int newState) {
		// Rebinds all rows when a fling comes to rest, so rows that were bound mid-fling without
		// sticker decoding or theme animation get another chance now that scrolling has stopped.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING && newState == OnScrollListener.SCROLL_STATE_IDLE) {
			notifyDataSetChanged();
		}
		scrollState = newState;
		// Touch scrolling counts as idle here; only a fling clears scrollIdle.
		scrollIdle = scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}
	
    private void applyWrapType(Cursor cursor, MessageViewWrapper messageViewWrapper) {
        // Direction 400 is the value getViewType maps to the incoming simple view. The second
        // argument tells the wrapper whether this row is the message whose id equals newMessageId.
        boolean incomingMessage = 400 == cursor.getInt(5);
        messageViewWrapper.setWrapType(incomingMessage, newMessageId == cursor.getInt(0));
    }
    	
	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
        View view = itemView;
        // needsWrapper gives the same answer here as in newView for the same row, so the cast to
        // MessageViewWrapper matches the view newView returned.
        if (needsWrapper(cursor)) {
            MessageViewWrapper messageViewWrapper = (MessageViewWrapper) itemView;
            applyWrapType(cursor, messageViewWrapper);
            bindWrapperExtras(messageViewWrapper, cursor);
            view = messageViewWrapper.getWrappedView();
        }
        // Category 1001 rows go to simple-message binding and 1004 rows to rich binding. Any other
        // category binds nothing beyond the wrapper extras.
        switch (cursor.getInt(15)){
        	case 1001:
        		bindSimpleMessage(view, cursor);
        		break;
        	case 1004:
        		bindItemByType(view, cursor);
        		// Only incoming rich rows that are not group events get the column-6 HTML text.
        		// Outgoing rich rows and group system rows keep whatever their type-specific
        		// binding set.
        		if (400 == cursor.getInt(5) && !isGroupEvent(cursor)) {
        			bindHtmlText(view, cursor.getString(6));
        		}
        		break;
        }
	}

    private void bindWrapperExtras(MessageViewWrapper messageViewWrapper, Cursor cursor) {
        // The sender picture and name, taken from columns 10 and 8, are set only when the wrapper
        // reports a sender. Otherwise the wrapper's existing values stay in place.
        if (messageViewWrapper.getSender()){
            messageViewWrapper.setPictureAndContactName(cursor.getString(10), cursor.getString(8));
        }
        // The seen-by grid needs a non-empty groupMembers list. With null or empty members the
        // call is skipped and the wrapper's seen state is left as it was.
        if (messageViewWrapper.getSeenGridEnabled() && groupMembers != null && !groupMembers.isEmpty()){
            messageViewWrapper.setSeenBy(cursor.getString(26), groupMembers, cursor.getString(8));
        }
        // In group conversations the wrapper is the only place a timestamp is shown, because the
        // item binders pass false for their own timestamp flag.
        if (UIHelper.ConversationHelper.shouldShowTimestamp(cursor)) {
            messageViewWrapper.setTimestamp(cursor.getLong(7));
        } else {
            messageViewWrapper.hideTime();
        }
    }

    /** @return <code>true</code>, if message has wrapper. */
    private boolean needsWrapper(Cursor cursor) {
        // Unsupported rich messages and group system messages are never wrapped, even in a group.
        // Outside groups no row is wrapped.
        if (groupConversation) {
            int viewType = getViewType(cursor);
            return viewType != VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE
                    && viewType != VIEW_TYPE_GROUP_SYSTEM_MESSAGE;
        }
        return false;
    }

    /** Handles binding of Rich Messages. */
	private void bindItemByType(View view, Cursor cursor) {
		// For rich rows the type can also be the group system type when the row is a group event,
		// which is why that case is handled here.
		int viewType = getViewType(cursor);
		switch (viewType) {
			case VIEW_TYPE_FREE_STYLE_THEME:
				bindFreeStyleThemeItem(view, cursor);
				break;

			case VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE:
				bindUnsupportedItem(view, cursor);
				break;

			case VIEW_TYPE_GIF_CHAT:
				bindGifChatItem(view, cursor);
				break;

			case VIEW_TYPE_VIDEO_CHAT:
				bindVideoChatItem(view, cursor);
				break;

			case VIEW_TYPE_JUKE_VOX:
				bindJukeVoxItem(view, cursor);
				break;

			case VIEW_TYPE_FREE_STYLE_STICKER:
				bindFreeStyleStickerItem(view, cursor);
				break;

			case VIEW_TYPE_GROUP_SYSTEM_MESSAGE:
					bindGroupSysItem(view, cursor);
				break;

			case VIEW_TYPE_RICH_TEXT:
				bindRichTextItem(view, cursor);
				break;

			default:
				// Types this switch doesn't list, such as extension types, go to the factory; it
				// receives the view exactly as newView produced it.
				if (extensionFactory != null) {
					extensionFactory.bindView(view, cursor);
				} else {
					Checks.require(DebugFlags.enabled && false, "unknown view type: " + viewType);
				}
		}
	}

    /** Handles binding of Simple Message. */
	private void bindSimpleMessage(View view, Cursor cursor) {
		// A simple-category row maps to incoming or outgoing; both share the same binder, which
		// reads the direction from the cursor.
		int viewType = getViewType(cursor);
		switch (viewType) {
			case VIEW_TYPE_INCOMING_SIMPLE_MESSAGE:
			case VIEW_TYPE_OUTGOING_SIMPLE_MESSAGE:
				bindConversationItem(view, cursor);
				break;

			default:
				Checks.require(DebugFlags.enabled && false, "unknown view type: " + viewType);
		}
	}

    /** Binds Text property of Rich Message. Uses HTML tags. */
	private void bindHtmlText(View view, String text) {
		// Rich views expose their caption through TextViewSource. For any other view the text is
		// not shown.
		if (view instanceof TextViewSource) {
			// If view from {@link TextViewSource} interface is provided.
			TextView textView = ((TextViewSource) view).getTextView();

			if (!TextUtils.isEmpty(text)) {
				// If text is not empty, show it as {@link TextView}
                textView.setVisibility(View.VISIBLE);
                // Html.fromHtml turns the tags into spans. LinkMovementMethod is needed for the
                // link spans to respond to taps. Null or empty text hides the view instead.
                textView.setText(Html.fromHtml(text));
                textView.setLinksClickable(true);
                textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
			} else {
				// Else hide {@link TextView}
				textView.setVisibility(View.GONE);
			}
		} else {
			Checks.require(DebugFlags.enabled && false, "rich message should support subscripting");
		}
	}

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	View view = null;
    	// The type is computed once, and the wrapper check at the end works it out again from the
    	// same cursor, so both decisions see the same row.
    	int viewType = getViewType(cursor);
        switch (viewType) {
	        case VIEW_TYPE_INCOMING_SIMPLE_MESSAGE:
	        	view = new InboundSimpleMessageItemView(context);
	        	((InboundSimpleMessageItemView)view).setItemClickListener(itemClickListener);
	        	((InboundSimpleMessageItemView)view).setItemLongClickListener(itemLongClickListener);
	    		break;
	        case VIEW_TYPE_OUTGOING_SIMPLE_MESSAGE:
	        	view = new OutboundSimpleMessageItemView(context);
	        	((OutboundSimpleMessageItemView)view).setResendListener(resendListener);
	        	((OutboundSimpleMessageItemView)view).setItemClickListener(itemClickListener);
	        	((OutboundSimpleMessageItemView)view).setItemLongClickListener(itemLongClickListener);
	    		break;
	        case VIEW_TYPE_GIF_CHAT:
	        	// Rich views take the column-5 direction in their constructor, so a recycled view
	        	// is only reused for rows of the same view type, which already fixes the
	        	// direction.
	        	view = new GifChatConversationItemView(context, cursor.getInt(5));
	        	((GifChatConversationItemView)view).setResendListener(resendListener);
	        	((GifChatConversationItemView)view).setItemClickListener(itemClickListener);
	        	((GifChatConversationItemView)view).setItemLongClickListener(itemLongClickListener);
    			break;
	        case VIEW_TYPE_VIDEO_CHAT:
	        	view = new VideoChatConversationItemView(context, cursor.getInt(5));
	        	((VideoChatConversationItemView)view).setResendListener(resendListener);
	        	((VideoChatConversationItemView)view).setItemClickListener(itemClickListener);
	        	((VideoChatConversationItemView)view).setItemLongClickListener(itemLongClickListener);
    			break;
	        case VIEW_TYPE_JUKE_VOX:
	        	// JukeVox rows share the single WTPlaybackController instance, so playback state
	        	// is shared across these rows.
	        	view = new JukeVoxConversationItemView(context, WTPlaybackController.getInstance(),
	        			cursor.getInt(5));
	        	((JukeVoxConversationItemView)view).setResendListener(resendListener);
	        	((JukeVoxConversationItemView)view).setItemClickListener(itemClickListener);
	        	((JukeVoxConversationItemView)view).setItemLongClickListener(itemLongClickListener);
				break;
	        case VIEW_TYPE_FREE_STYLE_STICKER:
	        	view = new FreeStyleStickerConversationItemView(context, cursor.getInt(5));
	        	((FreeStyleStickerConversationItemView)view).setResendListener(resendListener);
	        	((FreeStyleStickerConversationItemView)view).setItemClickListener(itemClickListener);
	        	((FreeStyleStickerConversationItemView)view).setItemLongClickListener(itemLongClickListener);
				break;
	        case VIEW_TYPE_FREE_STYLE_THEME:
	        	// Free style theme rows get resend and long-click listeners but no click listener.
	        	view = new FreeStyleThemeConversationItemView(context, cursor.getInt(5));
	        	((FreeStyleThemeConversationItemView)view).setResendListener(resendListener);
	        	((FreeStyleThemeConversationItemView)view).setItemLongClickListener(itemLongClickListener);
	        	break;
	        // Unsupported and group system rows get no listeners.
	        case VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE:
	        	view = new UnsupportedRichMessageConversationItemView(context);
	        	break;
	        case VIEW_TYPE_GROUP_SYSTEM_MESSAGE:
	        	view = new ConversationGroupSysMessageItemView(context);
				break;
			case VIEW_TYPE_RICH_TEXT:
				view = new RichTextConversationItemView(context);
				((RichTextConversationItemView)view).setItemLongClickListener(itemLongClickListener);
				break;
			default:
				if (extensionFactory != null) {
					view = extensionFactory.newView(context, cursor, parent, resendListener, itemClickListener, itemLongClickListener);
				} else {
					Checks.require(DebugFlags.enabled && false, "unknown view type: " + viewType);
				}
	    }
        // Wrapping happens after creation, so the extension factory's views are wrapped in groups
        // too unless their type is unsupported or system.
        if (needsWrapper(cursor)) {
            return new MessageViewWrapper(context, view);
        }
        return view;
	}

    @Override
    public int getItemViewType(int position) {
    	// Moves the cursor to the row and classifies it, so a row's item view type follows its
    	// current content.
    	return getViewType(getCursor(position));
    }
	
	public Cursor getCursor(int position) {
    	// Returns the cursor the base adapter hands back for the position; callers read the row's
    	// columns straight from it.
    	return (Cursor) super.getItem(position);
	}
    
	/**
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Example: an extension factory reporting 3 types gives 10 + 3 = 13. Without a factory it
		// is 10, matching built-in ids 0 to 9; Android list views require each getItemViewType
		// result to be below this count.
		int numberOfViews = extensionFactory != null ? extensionFactory.getViewTypeCount() : 0;
		numberOfViews += CUSTOM_VIEW_ID_INCREMENT;
		return numberOfViews;
	}

	/** Extracts the type of the view. Different behavior for Simple &amp; Rich Messages. */
	private int getViewType(Cursor cursor) {
		// The group event check comes before the category, so a group event row gets the system
		// view whatever its category or direction.
		if (isGroupEvent(cursor)) {
			return VIEW_TYPE_GROUP_SYSTEM_MESSAGE;
		} 
		
		int category = cursor.getInt(15);
		int direction = cursor.getInt(5);
		switch (category){
			case 1001: {
				switch (direction) {
					case 400:
						return VIEW_TYPE_INCOMING_SIMPLE_MESSAGE;
					case 401:
						return VIEW_TYPE_OUTGOING_SIMPLE_MESSAGE;
					default:
						Checks.require(DebugFlags.enabled && false, "unknown direction for message: " + direction);
						return -1;
				}
			}
			case 1004: {
                String contentType = cursor.getString(21);
				int version = cursor.getInt(22);
				// The first content type whose name matches and whose supported version is at
				// least the message version wins. Example: a message at version 3 with a matching
				// type that supports only version 2 falls through to the unsupported type.
				for (ContentType ct : ContentType.values()) {
					// If there is a matching content type with at least the same version support.
					if (ct.getContentTypeName().equals(contentType) && ct.getSupportedVersion() >= version) {
						// Return rich message type.
						return getRichViewType(ct, cursor);
					}
				}

				// Also reached when column 21 is null, since a name never equals null and so no
				// content type matches.
				return VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE;
			}
			default:
				Checks.require(DebugFlags.enabled && false, "unknown category for message: " + category);
				return -1;
		}
	}
	
	/** 
	 * Check if message is group conversation event.
	 */
	private boolean isGroupEvent(Cursor cursor) {
		if (groupConversation) {
			// Column 29 holds the message type string; a null or empty value, or one that maps to
			// no group event type, means the row is not a group event.
			String messageType = cursor.getString(29);
			return !TextUtils.isEmpty(messageType) 
					&& GroupEventType.getGroupEventFromMessageType(messageType) != null; 
		}
		return false;
	}
		
	/** Matches type of Rich Message, with existing {@link android.database.Cursor}. */
	private int getRichViewType(ContentType ct, Cursor cursor) {
		// Content types without a case here reach the extension factory, which then decides the
		// view type. Without a factory they show as unsupported.
		switch (ct) {
			case FREE_STYLE_THEME:
				return VIEW_TYPE_FREE_STYLE_THEME;
			case FREE_STYLE_STICKER:
				return VIEW_TYPE_FREE_STYLE_STICKER;
			case JUKE_VOX:
				return VIEW_TYPE_JUKE_VOX;
			case GIF_CHAT:
				return VIEW_TYPE_GIF_CHAT;
			case VIDEO_CHAT:
				return VIEW_TYPE_VIDEO_CHAT;
			case RICH_TEXT:
				return VIEW_TYPE_RICH_TEXT;
		}
		if (extensionFactory != null) {
			return extensionFactory.getItemViewType(cursor);
		} else {
			return VIEW_TYPE_UNSUPPORTED_RICH_MESSAGE;
		}
	}

    /** Simple Message binding logic. */
	private void bindConversationItem(View view, Cursor cursor) {
        AbstractConversationItemView cursorView = (AbstractConversationItemView)view;

		// This binder reads direction from column 3, while newView and wrap type use column 5.
		int direction = cursor.getInt(3);
		String text = cursor.getString(6);
		long date = cursor.getLong(7);

		String repoMedia = cursor.getString(17);
		List<MediaObject> resolvedMediaObjects = null;
		
		int deliveryStatus = cursor.getInt(4);
		long messageId = cursor.getLong(0);
		
		String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }

		TextMessage textMessage = null;
		// Only the first parsed media object is used and cast to TextMessage. An empty column, a
		// null result or an empty list leaves textMessage null.
		if (!TextUtils.isEmpty(repoMedia)) {
			resolvedMediaObjects = MediaObject.fromJsonArray(repoMedia);
			if (resolvedMediaObjects != null && resolvedMediaObjects.size() > 0) {
				textMessage = (TextMessage)resolvedMediaObjects.get(0);
			}
		}

		cursorView.bind(messageId, text, date, textMessage, deliveryStatus, deliveredTo,
				groupConversation ? false : (groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor)),
				isAnimatedMessage(cursor.getLong(0)), direction);
	}

	/** GifChat Rich Message binding logic. */
	private void bindGifChatItem(View view, Cursor cursor) {
		GifChatConversationItemView cursorView = (GifChatConversationItemView)view;
		String repoMedia = cursor.getString(17);
		String previewMedia = cursor.getString(19);
		long messageId = cursor.getLong(0);
		ChatGifMediaType gifChatMessage = null;
		try {
			// Parses the column-20 JSON payload with the row's column-22 version. A JSONException
			// is logged and the view is still bound, with a null gif message.
			gifChatMessage = (ChatGifMediaType) ParserRegistry.getParser(ContentType.GIF_CHAT)
					.parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, e);
		}

		RichMediaMessage richMediaMessage = null;
		if (!TextUtils.isEmpty(repoMedia)) {
			List<MediaObject> resolvedMediaObjects = MediaObject.fromJsonArray(repoMedia);
			if (resolvedMediaObjects != null && resolvedMediaObjects.size() > 0) {
				richMediaMessage = (RichMediaMessage)resolvedMediaObjects.get(0);
			}
		}

		PreviewImageMedia previewImage = null;
		if (!TextUtils.isEmpty(previewMedia)) {
			// The preview column holds a single media object, so it goes through fromJson, not
			// fromJsonArray.
			previewImage = (PreviewImageMedia)MediaObject.fromJson(previewMedia);
		}

		int direction = cursor.getInt(5);
		
		int deliveryStatus = cursor.getInt(4);

    	String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }
		
		// The consumed flag from the cursor helper is passed through, along with column 25 as a
		// double and the column-7 time.
		cursorView.setValues(messageId, gifChatMessage,
										richMediaMessage,
										previewImage,
										cursor.getDouble(25),
										isAnimatedMessage(cursor.getLong(0)),
										groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor),
										cursor.getLong(7),
										direction, deliveryStatus,
										UIHelper.MessageCursorHelper.isConsumed(cursor),
										deliveredTo);
	}
	
	/** VideoChat Rich Message binding logic. */
	private void bindVideoChatItem(View view, Cursor cursor) {
		VideoChatConversationItemView cursorView = (VideoChatConversationItemView)view;
		String repoMedia = cursor.getString(17);
		String previewMedia = cursor.getString(19);
		long messageId = cursor.getLong(0);
		VideoChatMessage videoChatMessage = null;
		try {
			// Same flow as the GifChat binder: a JSON failure leaves the parsed message null but
			// still binds the rest.
			videoChatMessage = (VideoChatMessage) ParserRegistry.getParser(ContentType.VIDEO_CHAT)
					.parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, e);
		}

		RichMediaMessage richMediaMessage = null;
		if (!TextUtils.isEmpty(repoMedia)) {
			List<MediaObject> resolvedMediaObjects = MediaObject.fromJsonArray(repoMedia);
			if (resolvedMediaObjects != null && resolvedMediaObjects.size() > 0) {
				richMediaMessage = (RichMediaMessage)resolvedMediaObjects.get(0);
			}
		}

		PreviewImageMedia previewImage = null;
		if (!TextUtils.isEmpty(previewMedia)) {
			previewImage = (PreviewImageMedia)MediaObject.fromJson(previewMedia);
		}

		int direction = cursor.getInt(5);
		
		int deliveryStatus = cursor.getInt(4);

    	String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }
		
		cursorView.setValues(messageId, videoChatMessage, richMediaMessage, previewImage, cursor.getDouble(25), isAnimatedMessage(cursor.getLong(0)),
				groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor),
				cursor.getLong(7),
				direction, deliveryStatus, UIHelper.MessageCursorHelper.isConsumed(cursor), deliveredTo);
	}
	
	/** JukeVox Rich Message binding logic. */
	private void bindJukeVoxItem(View view, Cursor cursor) {
		JukeVoxConversationItemView cursorView = (JukeVoxConversationItemView)view;
		String repoMedia = cursor.getString(17);
		TrackItem trackItem = null;
		try {
			// A JSONException is logged and trackItem stays null. JukeVox binding gets no preview
			// image or consumed flag.
			trackItem = (TrackItem) ParserRegistry.getParser(ContentType.JUKE_VOX)
					.parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, e);
		}

		RichMediaMessage richMediaMessage = null;
		if (!TextUtils.isEmpty(repoMedia)) {
			List<MediaObject> resolvedMediaObjects = MediaObject.fromJsonArray(repoMedia);
			if (resolvedMediaObjects != null && resolvedMediaObjects.size() > 0) {
				richMediaMessage = (RichMediaMessage)resolvedMediaObjects.get(0);
			}
		}


		int direction = cursor.getInt(5);
		
		int deliveryStatus = cursor.getInt(4);
		long messageId = cursor.getLong(0);

		String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }
		
		cursorView.setValues(messageId, trackItem, richMediaMessage, isAnimatedMessage(cursor.getLong(0)),
				groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor),
				cursor.getLong(7),
				direction, deliveryStatus, deliveredTo);
	}
	
	/** FreeStyleSticker Rich Message binding logic. */
	private void bindFreeStyleStickerItem(View view, Cursor cursor) {
		FreeStyleStickerConversationItemView cursorView = (FreeStyleStickerConversationItemView)view;
		StickerImage sticker = null;
		// If the payload can't be parsed, the method returns before touching the view, so the row
		// keeps what it showed from its previous bind.
		try {
			StickerItem item = (StickerItem) ParserRegistry.getParser(ContentType.FREE_STYLE_STICKER)
					.parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
			sticker = item.getSticker();
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, "return from bindFreeStyleStickerItemView(): " + e);
			return;
		}

		// A non-zero static frame from FancyTextStickerMap is preferred, and the catalog resource
		// id is the fallback placeholder.
		int staticSticker = FancyTextStickerMap.getInstance().getStickerFrame(sticker.getId());
		DrawableResource resource = (DrawableResource) ResourceCatalogs.getInstance().getResource(ResourceCatalogs.ResourceCategory.FREE_STYLE, sticker.getId());
		StickerAnimationView viewToApply = cursorView.getAnimationView();
		RelativeLayout.LayoutParams viewToApplyParams = (RelativeLayout.LayoutParams) viewToApply.getLayoutParams();
		// Clears the tag first, so a recycled view loses the flag from its previous row until this
		// bind sets it again.
		viewToApply.setTag(null);

		long messageId = cursor.getLong(0);
		int direction = cursor.getInt(5);
		
		long localMessageTableId = cursor.getLong(0);
		
		int deliveryStatus = cursor.getInt(4);
        String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }

		// align the sticker to the side matching the message direction
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// New params are built rather than editing the existing ones, so a recycled view's old
		// left or right rule is dropped. The margins are copied across so they survive the swap.
		layoutParams.addRule(direction == 400 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(viewToApplyParams.leftMargin, viewToApplyParams.topMargin, viewToApplyParams.rightMargin,
				viewToApplyParams.bottomMargin);
		viewToApply.setLayoutParams(layoutParams);
        cursorView.updateStatus(messageId, direction, deliveryStatus, deliveredTo, isAnimatedMessage(cursor.getLong(0)));
        boolean renderStaticSticker = true;
        // Stops any animation still running on a recycled view before the placeholder replaces its
        // content.
        viewToApply.stop();
        
        // animate unless the message is already flagged as animated; the message marked for animation is always animated once
		renderStaticSticker =  UIHelper.MessageCursorHelper.isAnimated(cursor) ? false : true;
        // The marked message animates even if the cursor already flags it as animated. Example:
        // after setAnimatedMessageId(42), binding row 42 sets the marker to -1 and requests a
        // decode, and a later rebind of 42 stays static.
        if (localMessageTableId == animatedMessageId) {
        	animatedMessageId = -1;
        	renderStaticSticker = true;
        }
        // show the static sticker frame until the animated span is ready
		SpannableString stickerPlaceholder= new SpannableString("s");
		// The one-character string only carries the bitmap span that draws the sticker frame.
		BitmapSpan span = new BitmapSpan(staticSticker != 0 ? staticSticker : resource.getResId());
		stickerPlaceholder.setSpan(span, 0, stickerPlaceholder.length(), 0);
		viewToApply.setText(stickerPlaceholder);
		
        // Decoding starts only when the list is fully idle. Touch scrolling and flinging both
        // leave the placeholder, and the rebind after a fling ends gives the row another try.
        if (renderStaticSticker && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
        	StickerImage theSticker = new StickerImage(sticker.getId(), 0, resource.getResId(), null);
        	// Locks the same monitor as the synchronized onResult, so the decode callback never
        	// sees the map mid-update. A second row with the same sticker id replaces the first
        	// row's view.
        	synchronized (this) {
        		stickerViews.put(sticker.getId(), viewToApply);
        	}
			EmojiManager.getInstance().decodeSticker(theSticker, this);
		 	viewToApply.setAnimatedMessageId(localMessageTableId);
        	viewToApply.setTag(true);
        } else {
			// A false tag makes onResult skip this view even if an earlier decode for the same
			// sticker id finishes later.
			viewToApply.setTag(false);
        }

		// Timestamp handling matches the other binders: always hidden in groups, otherwise left to
		// the helper.
		cursorView.updateTimestamp(groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor), cursor.getLong(7));
	}
	
	/** FreeStyleTheme Rich Message binding logic. */
	private void bindFreeStyleThemeItem(View view, Cursor cursor) {
		FreeStyleThemeConversationItemView cursorView = (FreeStyleThemeConversationItemView)view;
		cursorView.getItemView().setLinkClickEnabled(linkClickEnabled);
		ResourceCatalogs.ResourceCategory category = ResourceCatalogs.ResourceCategory.FREE_STYLE;

		long messageId = cursor.getLong(0);
		// As in simple binding, direction comes from column 3; column 5 is kept separately as
		// rowType and goes to the font settings.
		int direction = cursor.getInt(3);
		long date = cursor.getLong(7);

		String repoMedia = cursor.getString(17);
		List<MediaObject> resolvedMediaObjects = null;
		int rowType = cursor.getInt(5);

		int deliveryStatus = cursor.getInt(4);
        String deliveredTo = null;
        if (deliveryStatus == 107) {
            deliveredTo = cursor.getString(16);
        }

		TextMessage textMessage = null;
		if (!TextUtils.isEmpty(repoMedia)) {
			resolvedMediaObjects = MediaObject.fromJsonArray(repoMedia);
			if (resolvedMediaObjects != null && resolvedMediaObjects.size() > 0) {
				textMessage = (TextMessage)resolvedMediaObjects.get(0);
			}
		}

		FreeStyleTheme theme = null;
		FreeStyleApplet freeStyleApplet = null;
		
		// A parse failure logs and returns without updating the view. The theme and applet are
		// used below without a null check.
		try {
			freeStyleApplet = (FreeStyleApplet) ParserRegistry.getParser(ContentType.FREE_STYLE_THEME)
					.parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
			theme = freeStyleApplet.getTheme();
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, "return from bindFreeStyleThemeItemView(): " + e);
			return;
		}

		// An empty theme text falls back to the column-23 caption.
		String themeDescription = theme.getText();
		if (TextUtils.isEmpty(themeDescription)) {
			themeDescription = cursor.getString(23);
		}

		// Stays empty when the theme has no background color; a color the name map doesn't know
		// yields null.
		String backgroundColor = "";
	    if (!TextUtils.isEmpty(theme.getBackgroundColor())) {
			backgroundColor = ColorNameMap.getInstance().getColorNames().get(theme.getBackgroundColor());
		}

	    String backgroundKey;

	    // Example: image URL ".../fierce" with a color named "Blue" gives the key
	    // ".../fierceBlue". An empty name adds nothing, and a null name leaves the key as the bare
	    // URL.
	    if (backgroundColor != null) {
	    	backgroundKey = theme.getBackgroundImageURL() + backgroundColor;
		} else {
			backgroundKey = theme.getBackgroundImageURL();
		}

	    ThemeBackground themeBackground;
	    // Without a background image the theme uses its color alone, and no catalog lookup is
	    // done.
	    if (theme.getBackgroundImageURL() == null) {
	    	themeBackground = new ThemeBackground(theme.getBackgroundColor());
		} else {
		    DrawableResource background = (DrawableResource) ResourceCatalogs.getInstance().getResource(category, backgroundKey);
			int seamlessPattern = 0;
			
			// Only the fierce background gets a seamless top pattern, chosen by the color suffix
			// on its key. Other colors, and other images, keep pattern 0.
			if ("file://ROOT/resources/fancytext/1/themebackground/fierce".equals(theme.getBackgroundImageURL())) {
				if (backgroundKey.equals("file://ROOT/resources/fancytext/1/themebackground/fierceBlue")) {
					seamlessPattern = R.drawable.fs_bg_evil_top_blue;
				} else if (backgroundKey.equals("file://ROOT/resources/fancytext/1/themebackground/fiercePink")) {
					seamlessPattern = R.drawable.fs_bg_evil_top_pink;
				} else if (backgroundKey.equals("file://ROOT/resources/fancytext/1/themebackground/fierceYellow")) {
					seamlessPattern = R.drawable.fs_bg_evil_top_yellow;
				} else if (backgroundKey.equals("file://ROOT/resources/fancytext/1/themebackground/fierceRed")) {
					seamlessPattern = R.drawable.fs_bg_evil_top_red;
				}
			}
			
			themeBackground = new ThemeBackground(theme.getBackgroundImageURL(), theme.getBackgroundColor(), background.getResId(), seamlessPattern);
		}
	    
		String fontUrl = theme.getFontURL();
		// The font URL is the key for both the font resource and the size catalog.
		FontResource fontResource = (FontResource) ResourceCatalogs.getInstance().getResource(category, fontUrl);
		int fontSiz = FontCatalog.getCatalogInstance().getFontSize(fontUrl);

		FontSettings settings = new FontSettings();
		// The theme stores the color without '#', so one is added. A string Color.parseColor can't
		// read makes it throw IllegalArgumentException.
		settings.setFontColor(Color.parseColor("#"+ theme.getFontColor()));
		settings.setFontSize(fontSiz);
		settings.setThemeBackground(themeBackground);
		settings.setDirection(rowType);
		// Drops the first character of the resource path to make it relative to the assets root.
		// Example: "/fonts/a.ttf" becomes "fonts/a.ttf".
		settings.setTypeface(Typeface.createFromAsset(PingerApplication.getInstance().getAssets(), fontResource.getPath().substring(1)));
		// Column 25 is multiplied by 1000 and truncated. Example: 1.5 gives an animation duration
		// of 1500.
		settings.setAnimationDuration((long) (cursor.getDouble(25) * 1000));
		settings.setAnimationType(TextAnimation.getTextAnimationByCode(theme.getAnimationCode()));
		settings.setMessageId(messageId);
		
        // Passes both the new-message animation flag and the cursor's animated flag, plus
        // scrollIdle, so the view can decide whether to run the text animation.
        cursorView.bind(messageId, settings, themeDescription, date, textMessage, deliveryStatus, deliveredTo, groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor), isAnimatedMessage(messageId), direction, UIHelper.MessageCursorHelper.isConsumed(cursor), UIHelper.MessageCursorHelper.isAnimated(cursor), scrollIdle);
	}
	
	/** Rich Text Rich Message binding logic. Behavior similar to binding for Simple Message. */
	private void bindRichTextItem(View view, Cursor cursor) {
		RichTextConversationItemView cursorView = (RichTextConversationItemView) view;

		// Direction again comes from column 3. The column-23 caption is the text, and no media
		// object is passed.
		int direction = cursor.getInt(3);
		String caption = cursor.getString(23);
		long date = cursor.getLong(7);

		int deliveryStatus = cursor.getInt(4);
		long messageId = cursor.getLong(0);

		String deliveredTo = null;
		if (deliveryStatus == 107) {
			deliveredTo = cursor.getString(16);
		}

		cursorView.bind(messageId, caption, date, null, deliveryStatus, deliveredTo,
				groupConversation ? false : UIHelper.ConversationHelper.shouldShowTimestamp(cursor),
				isAnimatedMessage(cursor.getLong(0)), direction);
	}

	/** Marks Rich Message, as Unsupported Rich Message type. */
	private void bindUnsupportedItem(View view, Cursor cursor) {
		UnsupportedRichMessageConversationItemView cursorView = (UnsupportedRichMessageConversationItemView) view;
		String caption = cursor.getString(23);
		// The caption type is parsed from column 24 for each bind.
		CommunicationsRequest.CaptionType captionType = CommunicationsRequest.CaptionType.fromString(cursor.getString(24));
		long date = cursor.getLong(7);
		String previewMedia = cursor.getString(19);

		int deliveryStatus = cursor.getInt(4);
		PreviewImageMedia previewImage = null;
		if (!TextUtils.isEmpty(previewMedia)) {
			previewImage = (PreviewImageMedia)MediaObject.fromJson(previewMedia);
		}

		// Column 6, the same text column bindHtmlText uses, is handed to the view as its
		// needUpdate value.
		String needUpdate = cursor.getString(6);

		cursorView.bindMessage(captionType, caption, needUpdate, date, previewImage, deliveryStatus, false);
	}
	
	private void bindGroupSysItem(View view, Cursor cursor) {
		ConversationGroupSysMessageItemView cursorView = (ConversationGroupSysMessageItemView)view;
		try {
            // System messages are parsed with the rich-text parser whatever their own content
            // type. On JSONException the view is left as it was.
            RichTextContent text = (RichTextContent) ParserRegistry.getParser(ContentType.RICH_TEXT)
                    .parse(new JSONObject(cursor.getString(20)), cursor.getInt(22));
            
            cursorView.bindSysMessage(cursor.getString(8), cursor.getString(10), text.getText(), cursor.getLong(7));
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.WARNING, e);
		}
	}
	
	/**
	 * @return whether the message is the new message and the conversation is not a group conversation
	 */
	private boolean isAnimatedMessage(long messageID) {
		// Group conversations never animate new messages. Elsewhere only the row whose id equals
		// newMessageId does.
		return messageID == newMessageId && !groupConversation;
	}

	@Override
	public synchronized void onResult(StickerImage sticker, TextEvent textEvent) {
		// Removing the entry means each decode result is delivered at most once for its sticker
		// id.
		StickerAnimationView viewToApply = (StickerAnimationView) stickerViews.remove(sticker.getId());
		// Only a view whose current bind set its tag to true gets the animation; a recycled view
		// tagged false or null is skipped.
		if (viewToApply != null && viewToApply.getTag() instanceof Boolean
				&& (Boolean)viewToApply.getTag()) {
			AnimatedSpan span = new AnimatedSpan(viewToApply, textEvent, false);
			 // post runs the starter on the view's UI thread, because this callback may arrive on
			 // the decoder's thread.
			 viewToApply.post(new StickerAnimationStarter(this, span, viewToApply));
		}
	}

	/**
	 * Sets the ID of the message whose sticker should be animated on its next bind.
	 */
	public void setAnimatedMessageId(long animatedMessageId) {
		// Consumed by the next sticker bind of that message id, which then resets it to -1. Rows
		// already on screen change only when they are rebound.
		this.animatedMessageId = animatedMessageId;
	}
	
}
