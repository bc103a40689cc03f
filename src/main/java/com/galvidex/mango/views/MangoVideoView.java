/*
 * Wraps a texture-backed player with a play overlay button, a mute button, a loading spinner and a
 * controls container, all inflated from one layout. setVideoData only stores the local path,
 * remote url, mute-hiding flag, media id and click url. play() or a tap then loads a source
 * lazily, shows the player and starts it, muting first when the phone is in silent mode. play()
 * also dispatches "StopOtherMedia" with its media id so that other views handling that event
 * pause. The static accessors hand private views and fields to the attach and texture listener
 * classes.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.mango.hubs.CEventHub;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.MangoVideoAttachListener;
import unnamed.MangoVideoTextureListener;
import unnamed.MiscHelpers;

public class MangoVideoView extends RelativeLayout implements View.OnClickListener
{

	private TextureVideoView player;
	private ImageView playButton;
	private ImageView muteButton;
	private ProgressBar loadingProgress;
	private String videoPath;
	private String videoUrl;
	private boolean muteHidden;
	private Integer mediaId;
	private RelativeLayout controlsLayout;
	private String clickUrl;

	public MangoVideoView(Context context)
	{
		this(context, null);
	}

	public MangoVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MangoVideoView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * INVISIBLE keeps the controls' space in the layout, unlike GONE.
	 */
	public void setVideoControlsVisibility(boolean controlsVisibility) {
		controlsLayout.setVisibility(controlsVisibility ? VISIBLE : INVISIBLE);
	}

	private void initViews()
	{
		LayoutInflater
				.from(getContext())
				.inflate(R.layout.mango_video_view, this);

		player = (TextureVideoView) findViewById(R.id.conversation_media_player);
		playButton = (ImageView) findViewById(R.id.play_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		loadingProgress = (ProgressBar) findViewById(R.id.video_loading);
		controlsLayout = (RelativeLayout) findViewById(R.id.video_controls);

		player.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		findViewById(R.id.video_main_layout).setOnClickListener(this);
		// The boolean that toggleMute returns becomes the initial mute-button visibility, and this
		// runs before any source is set.
		updateMuteVisibility(player.toggleMute());
		addOnAttachStateChangeListener(new MangoVideoAttachListener(this));
	}

	private void updateMuteVisibility(boolean muteVisibility)
	{
		// The button shows only when the caller asks for it and muteHidden is false; GONE also
		// frees its space.
		muteButton.setVisibility(muteVisibility && !muteHidden ? VISIBLE : GONE);
	}

	/**
	 * Loads the video if the player has no source yet
	 *
	 * @param videoPath the video path
	 */
	private void loadVideo(String videoPath)
	{
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(videoPath), "video path is empty!");
		// The player loads only when it has no source yet, so repeated calls keep the current one;
		// new data from setVideoData is not picked up until the player loses its source.
		if(!player.hasSource())
		{
			// resetView shows the play button and hides the player, and play() then swaps the two
			// once playback starts.
			resetView();
			player.setLooping(true);
			player.setDataSource(videoPath, false);
			player.setListener(new MangoVideoTextureListener(this));
		}
	}

	/**
	 * Starts the video playback and updates views
	 */
	public void play()
	{
		// The broadcast goes out before loading, and this view ignores it in onStopOtherMediaViews
		// because the ids match.
		CEventHub.HUB.dispatch(mediaId, "StopOtherMedia");
		// The local path wins, and the url is used only when the path is null or empty.
		loadVideo(!TextUtils.isEmpty(videoPath) ? videoPath : videoUrl);
		// If the video is already playing, play() does nothing more; unlike togglePlayback, it
		// never pauses.
		if(!player.isPlaying() && player.hasSource())
		{
			player.setVisibility(VISIBLE);
			playButton.setVisibility(INVISIBLE);
			updateMuteVisibility(MiscHelpers.MangoMessageCursorHelper.isSilentMode(getContext()));// update the mute button for silent mode
			// The spinner is shown only for the remote url (empty path); stopPlayback hides it
			// again.
			if(TextUtils.isEmpty(videoPath) && loadingProgress.getVisibility() != VISIBLE)
			{
				loadingProgress.setVisibility(VISIBLE);
			}

			// if the phone is in silent mode, then we need to mute the video player as well.
			if(MiscHelpers.MangoMessageCursorHelper.isSilentMode(getContext()))
			{
				if(!player.isMuted())
				{
					// The mute is toggled only when the player is not already muted, so silent
					// mode never unmutes it.
					player.toggleMute();
				}
			}
			player.start();
		}
	}

	@Handles("StopAllMedia")
	public void onStopAllMediaViews()
	{
		stopPlayback();
	}

	@Handles("StopOtherMedia")
	public void onStopOtherMediaViews(Integer mediaSenderId)
	{
		// Equal ids mean the event came from this view's own play(), so it keeps playing.
		if(!mediaSenderId.equals(mediaId))
		{
			stopPlayback();
		}
	}

	public boolean togglePlayback() {
		// A non-empty click url turns a tap into opening that url, and no video is loaded or
		// toggled.
		if(!TextUtils.isEmpty(clickUrl)) {
			MiscHelpers.ProfileIntentHelper.openUrl(getContext(), clickUrl);
			return false;
		}

		loadVideo(!TextUtils.isEmpty(videoPath) ? videoPath : videoUrl);
		// The method returns true only when playback starts; a playing video, or a player still
		// without a source, is paused instead. Unlike play(), it dispatches no "StopOtherMedia".
		if(!player.isPlaying() && player.hasSource())
		{
			player.setVisibility(VISIBLE);
			playButton.setVisibility(INVISIBLE);
			updateMuteVisibility(MiscHelpers.MangoMessageCursorHelper.isSilentMode(getContext()));// update the mute button for silent mode
			if(TextUtils.isEmpty(videoPath) && loadingProgress.getVisibility() != VISIBLE)
			{
				loadingProgress.setVisibility(VISIBLE);
			}

			// if the phone is in silent mode, then we need to mute the video player as well.
			if(MiscHelpers.MangoMessageCursorHelper.isSilentMode(getContext()))
			{
				if(!player.isMuted())
				{
					player.toggleMute();
				}
			}
			player.start();
			return true;
		}
		else
		{
			player.pause();
			return false;
		}
	}

	/**
	 * Nothing is reloaded here; a player that already has a source keeps it.
	 */
	public void setVideoData(String videoPath, String videoUrl, boolean muteHidden, Integer mediaId, String clickUrl)
	{
		this.clickUrl = clickUrl;
		this.videoPath = videoPath;
		this.videoUrl = videoUrl;
		this.muteHidden = muteHidden;
		this.mediaId = mediaId;
	}

	/**
	 * Resets the video view to its initial state
	 */
	private void resetView()
	{
		player.reset();
		updateMuteVisibility(false);
		playButton.setVisibility(VISIBLE);
		player.setVisibility(INVISIBLE);
	}

	public void stopPlayback()
	{
		if(loadingProgress.getVisibility() == VISIBLE)
		{
			loadingProgress.setVisibility(INVISIBLE);
		}
		player.pause();
	}

	/**
	 * Stops the video playback and resets the view.
	 */
	public void reset()
	{
		// The view pauses first, then resets so the play button is visible again.
		stopPlayback();
		resetView();
	}

	@Override
	public void onClick(View v)
	{
		// A tap on the button, the main layout or the player all toggle playback; the mute button
		// flips the mute state and shows itself per the negated toggleMute result.
		switch(v.getId())
		{
			case R.id.play_button:
			case R.id.video_main_layout:
			case R.id.conversation_media_player: {
				togglePlayback();
				break;
			}
			case R.id.mute_button: {
				updateMuteVisibility(!player.toggleMute());
				break;
			}
		}
	}

	/**
	 * Static accessors like this one let the separate listener classes reach private state.
	 */
	public static ImageView getMuteButton(MangoVideoView view) {
		return view.muteButton;
	}

	public static ProgressBar getLoadingProgress(MangoVideoView view) {
		return view.loadingProgress;
	}

	public static String getVideoPath(MangoVideoView view) {
		return view.videoPath;
	}

	public static String getVideoUrl(MangoVideoView view) {
		return view.videoUrl;
	}

	public static ImageView getPlayButton(MangoVideoView view) {
		return view.playButton;
	}

	public static TextureVideoView getPlayer(MangoVideoView view) {
		return view.player;
	}

	public static void updateMuteVisibility(MangoVideoView view, boolean muteVisibility) {
		view.updateMuteVisibility(muteVisibility);
	}
}
