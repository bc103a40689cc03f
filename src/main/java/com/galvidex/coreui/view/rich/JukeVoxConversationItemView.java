package com.galvidex.coreui.view.rich;


import com.pop.messenger.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.JukeVoxSeekBarListener;
import unnamed.MediaObject;
import unnamed.MessageClickListener;
import unnamed.MessageLongClickListener;
import unnamed.PlayerView;
import unnamed.ResendListener;
import unnamed.RichMediaMessage;
import unnamed.TextViewSource;
import unnamed.TrackItem;

/**
 * A view item for representing a rich JukeVox message in a list.
 * This view supports playing the audio track through an interface offered
 * by an external {@link com.galvidex.coreui.view.rich.JukeVoxConversationItemView.PlaybackController}.
 * It can use one of 2 layout types: outbound (401) for the messages sent by the user and
 * inbound (400) for messages received from another user.
 */
public class JukeVoxConversationItemView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, PlayerView, TextViewSource {

	private int viewType;
	private int maxProgress;
	private int progress;
	private long messageId;
	private String messageKey;

	/**
	 * Starts as STOPPED, so the first updateControls shows the play button, a disabled seek bar
	 * and progress 0.
	 */
	private PlaybackState playbackState = PlaybackState.STOPPED;
	private RichMediaMessage message;

	private ImageView playButton;
	private ImageView resendIcon;
	private TextView subscriptText;
	private TextView durationText;
	private SeekBar seekBar;
	private TextView timeText;

	private PlaybackController playbackController;
	private MessageClickListener itemClickListener;
	private MessageLongClickListener longClickListener;
	private ResendListener resendListener;
	private LinearLayout seenLayout;
	private View playbackModeView;
	private View playButtonHolder;
	private View timeLayout;
	private View bubbleLayout;

	/**
	 * Controls the audio playback for a {@link PlayerView}.
	 */
	public interface PlaybackController {

		/**
		 * Starts the playback for the given view.
		 */
		public void playView(PlayerView view);

        /**
         * Returns the current message id, to be able to check it against the messageId from
         * the new <code>PlayerView</code> being added or refreshed.
		 *
         * @return The messageId of the current <code>PlayerView</code>
         */
        public Long getCurrentMessageId();

        /**
         * Sets a new <code>PlayerView</code> to be the active one.
         *
         * @param view Represents the current <code>PlayerView</code>
         */
        public void setActiveView(PlayerView view);

		/**
		 * Resumes the playback
		 */
		public void resume();

		/**
		 * Pauses the playback
		 */
		public void pause();

		/**
		 * Releases the playback
		 */
		public void release();
		
	    /**
	     * Stops the playback
	     */
	    public void stop();

		/**
		 * Seeks the track playback progress to the specified time in milliseconds
		 */
		public void seekTo(int timeMs);

        /**
         * Updates the UI controls to reflect the state of the playback.
         *
         * @param view Represents a <code>PlayerView</code>
         */
        public void refreshView(PlayerView view);

        /**
         * @return the current progress
         */
        public int getProgress();

        /**
         * @return Returns <code>true</code> if the track is playing
         */
        public boolean isPlaying();

        /**
         * @return Returns <code>true</code> if the track is paused
         */
        public boolean isPaused();
    }

	public static PlaybackController getPlaybackState(JukeVoxConversationItemView jukeBoxItemView) {
		return jukeBoxItemView.playbackController;
	}

	/**
	 * Gets the message as {@link MediaObject}
	 *
	 * @return {@link MediaObject}
	 */
	@Override
	public MediaObject getMedia() {
		return getMessage();
	}

    /**
     *
     * @param context A context for instantiating this view.
     * @param playback A helper for controlling the actual audio playback.
     * @param type An integer indicating what type of layout should be inflated:
     *             401 for outbound or 400 for inbound.
     */
	public JukeVoxConversationItemView(Context context, PlaybackController playback, int type) {
		super(context);
		this.playbackController = playback;
		this.viewType = type;

		initViews();
	}

	/**
	 * Any type other than 400 or 401 yields -1, and initViews passes that straight to inflate.
	 */
	protected int getLayoutResource() {
		int resource = -1;
		switch (viewType) {
		case 400: // inbound
			resource = R.layout.wt_message_layout_inbound;
			break;
		case 401: // outbound
			resource = R.layout.wt_message_layout_outbound;
			break;
		}

		return resource;
	}

	private void initViews() {
		View.inflate(getContext(), getLayoutResource(), this);
		setFocusable(false);

        // The outbound layout has the sending spinner and resend icon, and the inbound layout has
        // the subscript text. The fields the layout lacks are set to null on every inflate, so a
        // type change never keeps references to removed views.
        if (viewType == 401) {
			sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
			resendIcon = (ImageView) findViewById(R.id.iv_message_not_sent);
			resendIcon.setOnClickListener(this);
			subscriptText = null;
		} else {
			subscriptText = (TextView) findViewById(R.id.subscript_text);
			sendingProgress = null;
			resendIcon = null;
		}

		playbackModeView = findViewById(R.id.iv_playback_mode);
		playbackModeView.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.sb_play);
		playButton = (ImageView) findViewById(R.id.ib_toggle_play);
		playButtonHolder = findViewById(R.id.ib_toggle_play_holder);
		playButtonHolder.setOnClickListener(this);

		durationText = (TextView) findViewById(R.id.tv_duration);
		seenLayout = (LinearLayout) findViewById(R.id.message_seen_layout);

		seekBar.setOnSeekBarChangeListener(new JukeVoxSeekBarListener(this));

		timeText = (TextView) findViewById(R.id.time);
		timeLayout = findViewById(R.id.time_layout);
		bubbleLayout = findViewById(R.id.bubble_main_layout);
		bubbleLayout.setOnClickListener(this);
		bubbleLayout.setOnLongClickListener(this);

		// Brings the fresh controls in line with the current playbackState. Before the first bind,
		// maxProgress is still 0.
		updateControls();
	}

    @Override
	public void onClick(View view) {
		// The play button toggles pause and resume. From STOPPED it starts a new playback through
		// the controller.
		if (view.equals(playButtonHolder)) {
			switch (playbackState) {
			case PLAYING:
				playbackController.pause();
				break;
			case PAUSED:
				playbackController.resume();
				break;
			case STOPPED:
				startPlayback();
				break;
			}
		} else if (view.equals(playbackModeView)) {
			playbackController.stop();
		} else if (view.equals(seekBar) || view.equals(bubbleLayout)) {
			if (playbackState == PlaybackState.STOPPED) {
				startPlayback();
			}
		} else if (view.getId() == R.id.iv_message_not_sent) {
			resendListener.showRetryDialog(messageId,messageKey);
		}
    }
	
	private ProgressBar sendingProgress;

	/**
	 * With no message bound, the tap goes to onEmptyClick, so itemClickListener must be set by
	 * then.
	 */
	private void startPlayback() {
		if (getMessage() == null) {
			itemClickListener.onExpiredMessageClicked();
		} else {
			playbackController.playView(this);
		}
	}

    /**
     * Binds the message data to this view.
     *
     * @param messageId Represents the id of the message being bound to this view.
     * @param audioTrack Represents the audio track being bound to this view
     * @param richMediaMessage Represents the rich message being bound to this view.
     * @param seen A boolean indicating whether the message has been seen.
     * @param showTime A boolean indicating whether the time at which the message has been received should be displayed.
     * @param time A long representing the time at which the message has been received
     * @param type An integer indicating what type of layout should be inflated:
     *             401 for outbound or 400 for inbound.
     * @param status An integer indicating the status of the message
     * @param msgKey A string used for identifying the message.
     */
	public void setValues(long messageId, TrackItem audioTrack, RichMediaMessage richMediaMessage,
			boolean seen, boolean showTime,
			long time,
			int type, int status, String msgKey) {
		if (type != viewType) {
			viewType = type;
			removeAllViews();
			initViews();
		}

		if (viewType == 401) {
			sendingProgress.setVisibility(status == 100 ? VISIBLE : GONE);
			resendIcon.setVisibility(status == 107 ? VISIBLE : GONE);
		}
		// Every bind resets to STOPPED first. The controller check below can move the state back
		// to PLAYING or PAUSED for the current message.
		playbackState = PlaybackState.STOPPED;

		message = richMediaMessage;
		this.messageId = messageId;
		// getCurrentMessageId returns a Long, and the null check keeps the unboxing in the
		// comparison from throwing. For the controller's current message, its state is copied and
		// the controller refreshes this view. Otherwise this view becomes the controller's active
		// view.
		if (playbackController.getCurrentMessageId() != null && messageId == playbackController.getCurrentMessageId()) {
			setState(playbackController.isPlaying() ? PlaybackState.PLAYING : playbackController.isPaused() ? PlaybackState.PAUSED : PlaybackState.STOPPED);
			playbackController.refreshView(this);
		} else {
			playbackController.setActiveView(this);
		}

		if (seenLayout != null) {
			// The seen row is shown only when seen is true and the status passed in is 104.
			if (seen && status == 104) {
				seenLayout.setVisibility(VISIBLE);
			} else {
				seenLayout.setVisibility(GONE);
			}
		}

		if (showTime) {
			timeText.setText(UIHelper.DateFormatter.formatDateTime(time, getContext().getString(R.string.on)));
			timeLayout.setVisibility(VISIBLE);
		} else {
			timeLayout.setVisibility(GONE);
		}

		// Scaled by 1000 and cast to int, for example a length of 12 gives 12000.
		maxProgress = (int)(audioTrack.getLength() * 1000L);

		updateControls();

		messageKey = msgKey;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void setState(PlaybackState state) {
		playbackState = state;
		updateControls();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void setProgress(int max, int value) {
		maxProgress = max;
		progress = value;

		seekBar.setMax(max);
		seekBar.setProgress(value);
		// Tapping the seek bar is routed to onClick, where it only starts playback from STOPPED.
		seekBar.setOnClickListener(this);

		durationText.setText(UIHelper.TimeFormatter.formatDuration(max, value, playbackState == PlaybackState.STOPPED));
	}

    private void updateControls() {
        // STOPPED falls through into PAUSED after zeroing progress. Both show the play button, a
        // disabled seek bar and a hidden stop control, but only STOPPED drops the position.
        switch (playbackState) {
        case PLAYING:
            playButton.setBackgroundResource(R.drawable.selector_pause_button);
            seekBar.setEnabled(true);
            playbackModeView.setVisibility(VISIBLE);
            break;
        case STOPPED:
            progress = 0;
        case PAUSED:
            playbackModeView.setVisibility(INVISIBLE);
            seekBar.setEnabled(false);
            playButton.setBackgroundResource(R.drawable.selector_play_button);
            break;
        }
        
        // While playing or paused on the controller's current message, the controller's progress
        // replaces the stored value.
        int value = progress;

        if (PlaybackState.STOPPED != playbackState && playbackController.getCurrentMessageId() != null && messageId == playbackController.getCurrentMessageId()) {
            value = playbackController.getProgress();
        }

        setProgress(maxProgress, value);
    }

    /*
     * Releases the playback controller when this view is detached from the window.
     * @see View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Every detach calls release on the controller, even if the view is attached again later.
        super.onDetachedFromWindow();
        playbackController.release();
    }

    /**
     * @return The {@link RichMediaMessage} object
     */
	public RichMediaMessage getMessage() {
		return message;
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the bubble's long click is consumed; longClickListener must be set before then.
		boolean result = false;
		if (v.getId() == R.id.bubble_main_layout) {
			longClickListener.onOtherRichLongClicked(messageId);
			result = true;
		}
		return result;
	}

    /**
     * Sets the callback for when the Message is not sent and the resend button is pressed.
     *
     * @param resendListener
     */
	public void setResendListener(ResendListener resendListener) {
		this.resendListener = resendListener;
	}

    /**
     * Sets the callback for when a long click occurs on the bubble of a sent/received message
     *
     * @param longClickListener
     */
	public void setItemLongClickListener(MessageLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

    /**
     * Sets the callback for when playback is requested for a view without a message
     *
     * @param itemClickListener
     */
	public void setItemClickListener(MessageClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public Long getMessageId() {
		return messageId;
	}

	@Override
	public TextView getTextView() {
		return subscriptText;
	}
}
