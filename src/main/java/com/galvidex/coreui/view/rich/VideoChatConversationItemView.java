/*
 * Renders one video-chat message row in a conversation list, inflating an inbound or outbound
 * layout chosen by messageType and reconfiguring it on every setValues call. setValues picks one
 * visual state from the preview paths, the progress value and the played flag: a loading spinner,
 * a played or play icon, or a cached scaled preview. It then stores the message fields that
 * onClick and onLongClick later pass to the externally set listeners, so the listeners must be set
 * and setValues called before any tap. A recycled view whose type changes rebuilds its children.
 */
package com.galvidex.coreui.view.rich;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.CacheManager;
import unnamed.MessageClickListener;
import unnamed.MessageLongClickListener;
import unnamed.PreviewImageMedia;
import unnamed.ResendListener;
import unnamed.RichMediaMessage;
import unnamed.ScaledBitmapLoader;
import unnamed.TextViewSource;
import unnamed.VideoChatMessage;

public class VideoChatConversationItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, TextViewSource {

	/**
	 * Kept only for the scaled-bitmap loader call in setValues.
	 */
	private Context context;
	private long messageId;
	private String remoteUrl;
	private String localPath;
	private String thumbnailPath;
	private int status;
	private LinearLayout messageSeenLayout;
	private MessageClickListener itemClickListener;
	private MessageLongClickListener itemLongClickListener;
	private ImageView previewImage;
	private ImageView notSentIcon;
	private ImageView playIcon;
	private ProgressBar sendingProgress;
	private ProgressBar pictureProgress;
	private TextView timeText;
	private TextView subscriptText;
	private View timeLayout;
	private String clientId;
	private ResendListener resendListener;
	private int messageType;
	private String mediaKey;
	private boolean played;
	/**
	 * Set from progress > 0 in setValues; decides which long-click callback onLongClick fires.
	 */
	private boolean hasDuration;
	private double progress;
	private int fileSize;
	private View pictureLayout;

	/**
	 * Returns correct layout for ConversationItemView based on message type.
	 * 
	 * @return the layout resource id or -1 for unsupported message type
	 */
	protected int getLayoutResId() {
		// initViews passes this result straight to inflate, so only types 400 and 401 produce a
		// usable view.
		switch (messageType) {
			case 400:
				return R.layout.gf_message_layout_inbound;
			case 401:
				return R.layout.gf_message_layout_outbound;
			default:
				return -1;
		}
	}

	/**
	 * Creates ConversationItemView based on message type.
	 * 
	 * @param context passed context.
	 * @param messageType type of the message.
	 */
	public VideoChatConversationItemView(final Context context, int messageType) {
		super(context);
		// Must be assigned before initViews, which reads messageType both for the layout and for
		// the outbound-only lookups.
		this.messageType = messageType;
		this.context = context;
		initViews();
	}

	/**
	 * Inflates layout for ConversationItemView based on message type.
	 */
	private void initViews() {
		inflate(getContext(), getLayoutResId(), this);
		subscriptText = (TextView) findViewById(R.id.tv_subscript);
		messageSeenLayout = (LinearLayout) findViewById(R.id.message_seen_layout);
		timeText = (TextView) findViewById(R.id.time);
		timeLayout = findViewById(R.id.time_layout);
		playIcon = (ImageView) findViewById(R.id.gif_chat_play_icon);
		
		// Only the outbound layout has these two views, so for type 400 they stay null and every
		// later use is guarded by messageType == 401.
		if (messageType == 401) {
			sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
			notSentIcon = (ImageView) findViewById(R.id.iv_message_not_sent);
			notSentIcon.setOnClickListener(this);
		}
		pictureProgress = (ProgressBar) findViewById(R.id.picture_progress);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		pictureLayout = findViewById(R.id.picture_layout);
		pictureLayout.setOnLongClickListener(this);
		pictureLayout.setOnClickListener(this);
	}
	
	/**
	 * The empty body stops the row's pressed state from being pushed down to its children, so
	 * pressing the row does not show the child views as pressed.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	@Override
	public void onClick(View v) {
		// Both the not-sent icon and the picture layout use this listener, so the view id tells
		// them apart.
		int id = v.getId();
		if (id == R.id.iv_message_not_sent) {
			resendListener.showRetryDialog(messageId, clientId);
		} else if (id == R.id.picture_layout) {
			itemClickListener.onVideoClicked(messageId, localPath, remoteUrl, mediaKey, progress, messageType,
					played, status, thumbnailPath, fileSize);
		}
	}

	/**
	 * Sets values that will be shown in this ConversationItemView.
	 */
	public void setValues(long messageId, 
			VideoChatMessage videoChatMessage,
			RichMediaMessage richMediaMessage,
			PreviewImageMedia previewImageMedia,
			double progress, boolean seen,
			boolean showTime, long time, int messageType, int status,
			boolean played, String clientId) {
		// A recycled row may arrive with a different type; the old children are removed first so
		// initViews does not stack a second layout on top of them.
		if (messageType != this.messageType) {
			this.messageType = messageType;
			removeAllViews();
			initViews();
		}
		this.hasDuration = progress > 0;
		String localUrl = null, remoteUrl = null;
		// An empty local path is treated like null, while the server URL is taken as returned.
		if (previewImageMedia != null) {
			if (!TextUtils.isEmpty(previewImageMedia.getLocalPath())) {
				localUrl = previewImageMedia.getLocalPath();
			}
			remoteUrl =  previewImageMedia.getServerUrl();
		}
		// Status 100 shows the sending spinner and hides the play icon, status 107 shows the
		// not-sent icon, and any other status shows only the play icon.
		if (messageType == 401) {
			sendingProgress.setVisibility(status == 100
					? View.VISIBLE : View.GONE);
			notSentIcon.setVisibility(status == 107
					? View.VISIBLE : View.GONE);
			playIcon.setVisibility(status == 100 ?
					View.GONE : View.VISIBLE);
		}
		// The preview exists on the server but not locally, so only the spinner is shown.
		if (TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(remoteUrl)) {
			pictureProgress.setVisibility(View.VISIBLE);
			// image is loading
			if (messageType == 400) {
				showInboundLoading();
			} else if (messageType == 401) {
				showOutboundLoading();
			}
		} else {
			// Reached when a local path exists or when both paths are empty.
			pictureProgress.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
			previewImage.setPadding(0, 0, 0, 0);
			// Order matters: an inbound played message with progress 3.0 takes this branch, while
			// the same message unplayed falls to the icon_playvid branch.
			if (messageType == 400 && played) {
				playIcon.setVisibility(View.GONE);
				previewImage.setImageResource(R.drawable.icon_vidplayed);
				pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_normal_inbound);
			} else if (messageType == 401 && progress > 0) {
				playIcon.setVisibility(View.GONE);
				previewImage.setImageResource(R.drawable.icon_vidplayed);
				previewImage.setPadding(0, 0,
						getResources().getDimensionPixelSize(R.dimen.padding_small), 0);
				pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_normal_outbound);
			} else if (messageType == 400 && !played && progress > 0) {
				playIcon.setVisibility(View.GONE);
				previewImage.setImageResource(R.drawable.icon_playvid);
				pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_normal_inbound);
			} else if (messageType == 400 && progress == 0) {
				if (TextUtils.isEmpty(localUrl) && TextUtils.isEmpty(remoteUrl)) {
					showInboundLoading();
				} else {
					playIcon.setVisibility(View.VISIBLE);
					// Clears any tag left from a previous bind before the cache loader fills
					// previewImage.
					previewImage.setTag(null);
					pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_inbound);
					pictureLayout.setPadding(
							getResources().getDimensionPixelSize(R.dimen.padding_small),
							getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_top),
							getResources().getDimensionPixelSize(R.dimen.padding_xsmall),
							getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_bottom_right));
					// Here localUrl is never empty: the outer else excludes a local-empty,
					// remote-only case and the inner check excludes both being empty.
					CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM)
						.load(ScaledBitmapLoader.getConversationGif(context), localUrl,
							previewImage, R.drawable.background_bubble_gif);
				}
			} else if (messageType == 401 && progress == 0) {
				if (TextUtils.isEmpty(localUrl) && TextUtils.isEmpty(remoteUrl)) {
					showOutboundLoading();
				} else {
					previewImage.setTag(null);
					pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_outbound);
					pictureLayout.setPadding(
							getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left),
							getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_top),
							getResources().getDimensionPixelSize(R.dimen.padding_small),
							getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left));
					CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM)
							.load(ScaledBitmapLoader.getConversationGif(context), localUrl,
									previewImage, R.drawable.background_bubble_gif);
				}
			}
		}
		
		// The null check allows a layout without message_seen_layout; the row is shown only when
		// seen and status is 104.
		if (messageSeenLayout != null) {
			if (seen && status == 104) {
				messageSeenLayout.setVisibility(View.VISIBLE);
			} else {
				messageSeenLayout.setVisibility(View.GONE);
			}
		}
		
		if (showTime) {
			timeText.setText(UIHelper.DateFormatter.formatDateTime(time,
					getContext().getString(R.string.on)));
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		
		// These fields are written after the views are updated, and onClick and onLongClick read
		// them later.
		this.clientId = clientId;
		this.messageId = messageId;
		this.status = status;
		// With no rich media message, the click listener gets empty strings rather than null;
		// videoChatMessage is dereferenced without a check, so it must be non-null.
		this.remoteUrl = richMediaMessage != null ? richMediaMessage.getUrl() : "";
		this.localPath = richMediaMessage != null ? richMediaMessage.getLocalPath() : "";
		this.mediaKey = videoChatMessage.getSessionId();
		this.fileSize = videoChatMessage.getDuration();
		this.played = played;
		this.progress = progress;
		this.thumbnailPath = videoChatMessage.getSessionUrl();
	}

	/**
	 * Sets things to initial state before loading image at inbound ConversationItemView.
	 */
	private void showInboundLoading() {
		// Hides the preview and play icon and uses the same bubble background and padding as the
		// loaded inbound branch.
		playIcon.setVisibility(View.GONE);
		pictureProgress.setVisibility(View.VISIBLE);
		pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_inbound);
		pictureLayout.setPadding(
				getResources().getDimensionPixelSize(R.dimen.padding_small),
				getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_top),
				getResources().getDimensionPixelSize(R.dimen.padding_xsmall),
				getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_bottom_right));
		previewImage.setVisibility(View.GONE);
	}

	/**
	 * Sets things to initial state before loading image at outbound ConversationItemView.
	 */
	private void showOutboundLoading() {
		// Mirror of showInboundLoading, using the outbound bubble background and padding.
		playIcon.setVisibility(View.GONE);
		pictureProgress.setVisibility(View.VISIBLE);
		pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_outbound);
		pictureLayout.setPadding(
				getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left),
				getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_top),
				getResources().getDimensionPixelSize(R.dimen.padding_small),
				getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left));
		previewImage.setVisibility(View.GONE);
	}

	/**
	 * Sets resend listener to resend button in ConversationItemView for failed messages.
	 * 
	 * @param resendListener the resend listener.
	 */
	public void setResendListener(ResendListener resendListener) {
		this.resendListener = resendListener;
	}

	/**
	 * Sets item click listener to item in ConversationItemView.
	 * 
	 * @param itemClickListener the item click listener.
	 */
	public void setItemClickListener(MessageClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Sets item long click listener to item in ConversationItemView.
	 * 
	 * @param itemLongClickListener the item long click listener.
	 */
	public void setItemLongClickListener(MessageLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the picture layout's click does not also
		// fire.
		if (v.getId() == R.id.picture_layout) {
			if (hasDuration) {
				itemLongClickListener.onDisappearingLongClicked(messageId);
			} else {
				itemLongClickListener.onOtherRichLongClicked(messageId);
			}
			return true;
		}
		return false;
	}

	@Override
	public TextView getTextView() {
		return subscriptText;
	}

}
