package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.EmojiManager;
import android.text.method.LinkMovementMethod;
import unnamed.MessageLongClickListener;
import unnamed.TextMessage;

/**
 * A {@link View} that defines a conversation item.
 */
public abstract class AbstractConversationItemView extends LinearLayout implements View.OnLongClickListener {

	/** The time text view. */
	protected TextView timeView;
	
	/** The message text view. */
	protected TextView textView;
	
	/** The message layout view. */
	protected View messageLayout;
	
	/** The layout that holds the time view. */
    private View timeLayout;

    /** The message id. */
	protected long messageId;

    /** The contact name associated to this message. */
    protected String contactName;

    /** The text message associated to this message. */
	protected String messageText;

    /** Applied to text views if true */
    protected boolean linkClickEnabled = true;

    /** The listener set to a message item's text items, to listen for long clicks. */
    protected MessageLongClickListener itemLongClickListener;

    /** Whether the item is disappearing. */
    protected boolean disappearing;
    
    /** The activity context. */
    protected Context context;

    /**
     * Default constructor for {@link AbstractConversationItemView}.
     */
    public AbstractConversationItemView(Context context) {
		// Delegates to the two-argument constructor so initViews runs exactly once.
		this(context, null);
	}

	/**
	 * Instantiates a new abstract conversation item view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public AbstractConversationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// initViews runs from the constructor. Subclass overrides of initViews and getLayoutResId
		// therefore run before the subclass's own fields are initialized.
		initViews();
	}
	
	/**
	 * Inits the views.
	 */
	protected void initViews() {
		LayoutInflater.from(context).inflate(getLayoutResId(), this);
        
        // Any of these views may be absent from a layout. timeView is used whenever timeLayout
        // exists, though, so a layout with time_layout must also contain time.
        timeView = (TextView) findViewById(R.id.time);
		textView = (TextView) findViewById(R.id.text);
		messageLayout = findViewById(R.id.message_layout);
		timeLayout = findViewById(R.id.time_layout);

        if (textView != null) {
            textView.setOnLongClickListener(this);
        }
	}

    /**
     * Basic shared binding for all messages.
     *
     * @param messageId the message id.
     * @param text the message text.
     * @param date the created time.
     * @param showTimeStamp if true, the timestamp will be shown.
     * @param skipFormatting if true, dont try to linkify or add smileys, just show the raw text.
     */
    public void bindRaw(long messageId, String text, long date, TextMessage message, int unreadTextMessageCount, String contactName, boolean showTimeStamp, boolean isNewMessage, int messageType, boolean skipFormatting) {
        // message, unreadTextMessageCount and isNewMessage are not used here.
        this.messageId = messageId;
        this.contactName = contactName;

        if (timeLayout != null) {
            if (showTimeStamp) {
                timeView.setText(UIHelper.DateFormatter.formatDateTime(date, context.getString(R.string.on)));
                timeLayout.setVisibility(View.VISIBLE);
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }

        // The long-click listener receives this untrimmed text. Trimming applies only to what is
        // displayed.
        messageText = text;

        if (text != null) {
            // With skipFormatting, or without a text view, the text view is not updated and keeps
            // whatever it showed before.
            if (!skipFormatting && textView != null) {
                text = text.trim();
                if (messageType == 21) {
                    // message type 21 carries HTML text
                    textView.setText(Html.fromHtml(text));
                    if (linkClickEnabled) {
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    textView.setText(EmojiManager.getInstance().buildSpannable(text, textView));
                    if (linkClickEnabled) {
                        Linkify.addLinks(textView, Linkify.WEB_URLS);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

            }
        }

        if (messageLayout != null) {
            // Null or empty text hides the message layout. When formatting is applied,
            // whitespace-only text is trimmed to empty and also hides it.
            messageLayout.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Affects only later calls to bind.
     */
    public void setLinkClickEnabled(boolean linkClickEnabled) {
        this.linkClickEnabled = linkClickEnabled;
    }

    /**
     * Calls bindRaw without skipping the formatting.
     */
    public void bind(long messageId, String text, long date, TextMessage message, int unreadTextMessageCount, String contactName, boolean showTimeStamp, boolean isNewMessage, int messageType) {
        bindRaw(messageId, text, date, message, unreadTextMessageCount, contactName, showTimeStamp, isNewMessage, messageType, false);
    }

    /**
     * Sets whether the item is disappearing.
     *
     * @param disappearing whether the view is disappearing or not.
     */
    public void setDisappearing(boolean disappearing) {
        this.disappearing = disappearing;
    }

    /**
     * Sets the message item long click listener.
     *
     * @param itemLongClickListener
     */
    public void setItemLongClickListener(MessageLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.text) {
            // itemLongClickListener must be set before the text can be long-clicked.
            itemLongClickListener.onTextLongClicked(messageId, messageText);
            return true;
        }
        return false;
    }

    /**
     * @return the inherited layout resource id
     */
    protected abstract int getLayoutResId();
}
