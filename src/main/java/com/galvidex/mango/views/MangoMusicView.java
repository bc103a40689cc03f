/*
 * Shows a play button for one media URL and coordinates playback with other such views through the
 * CEventHub event bus. Starting playback first dispatches StopOtherMedia with this view's ownerId,
 * so other views handling that event with a different owner stop, then dispatches PlayMusic;
 * stopping dispatches StopMusic. Taps, setPlaying, stop and the hub handlers all go through
 * updatePlaying, which keeps the playing flag and the button look in step.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvidex.mango.hubs.CEventHub;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import unnamed.ITunesMusicPlayer;
import unnamed.MangoMusicAttachListener;

/*
* Designates views which represent music.
*/
public class MangoMusicView extends RelativeLayout implements View.OnClickListener, DarkBgEvalContainer.DarkBgListener, ITunesMusicPlayer.PlaybackListener {
    private String mediaUrl; // the source of the media for this view
    private Integer ownerId; // designates the view which owns this media
    private boolean playing;
    private ImageView playButton;
    private boolean darkBackground = false;

    /**
     * -1 selects the animated play drawable; any other value is a drawable resource shown instead,
     * set through setMusicPlayButtonDrawableResource.
     */
    private int playButtonDrawableRes = -1;


    public MangoMusicView(Context context) {
        this(context, null);
    }

    public MangoMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MangoMusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.mango_music_view, this);
        playButton = (ImageView) findViewById(R.id.music_play_button);
        playButton.setOnClickListener(this);
        addOnAttachStateChangeListener(new MangoMusicAttachListener(this));
    }

    /*
     * Stops the music on the current view.
     */
    public void stop() {
        updatePlaying(false);
    }

    public void setMusic(String mediaUrl, Integer ownerId) {
        this.mediaUrl = mediaUrl;
        // Resets the flag without touching the button; the look is refreshed only when
        // updatePlaying next changes state.
        playing = false;
        this.ownerId = ownerId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_button:
                togglePlay();
                break;
        }
    }

    /*
     * Toggle the Play state of the view.
     */
    public void togglePlay() {
        updatePlaying(!playing);
    }

    /**
     * With no mediaUrl, only StopOtherMedia can be sent and the play or stop request is skipped,
     * but the flag still changes. StopMusic goes out even when the view is already stopped, since
     * the dispatch does not depend on changed. Returns true only when the flag flipped, for
     * example false to true, which is also the only case that redraws the button.
     */
    protected boolean updatePlaying(boolean playing) {
        if (playing) CEventHub.HUB.dispatch(ownerId, "StopOtherMedia");
        if (mediaUrl != null) {
            if (playing) {
                CEventHub.HUB.dispatch(mediaUrl, "PlayMusic");
            } else {
                CEventHub.HUB.dispatch("StopMusic");
            }
        }
        boolean changed = this.playing != playing;
        this.playing = playing;
        if (changed) {
            updateButtonAppearance();
        }
        return changed;
    }

    @Override
    public void onSongStarted(String songCode, int hashCode) {
        // no-op
    }

    @Override
    public void onSongStopped(String songCode) {
        // no-op
    }

    @Handles("StopAllMedia")
    public void onStopAllMediaViews() {
        updatePlaying(false);
    }

    @Handles("StopOtherMedia")
    public void onStopOtherMediaViews(Integer viewId) { // only the owner of the event keeps playing
        if (!viewId.equals(ownerId)) {
            updatePlaying(false);
        }
    }

    public void setPlaying(boolean playing) {
        updatePlaying(playing);
    }

    private void updateButtonAppearance() {
        // Playing shows the pause icon with zero padding; stopped applies the left, top and right
        // padding from the animated-play-button dimensions, and the bottom stays 0.
        playButton.setPadding(
                playing ? 0 : (int) getResources().getDimension(R.dimen.music_module_animated_play_button_padding_left),
                playing ? 0 : (int) getResources().getDimension(R.dimen.music_module_animated_play_button_padding_top),
                playing ? 0 : (int) getResources().getDimension(R.dimen.music_module_animated_play_button_padding_right),
                0);
        if (playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.spotify_pause_icon_canvas));
        } else {
            if (playButtonDrawableRes == -1) {
                // darkBackground chooses between the dark and light animated sources; the
                // animation starts as soon as it is set on the button.
                AnimationDrawable animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(darkBackground ? R.drawable.animated_play_button_source_dark : R.drawable.animated_play_button_source_light);
                playButton.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                playButton.setImageDrawable(getContext().getResources().getDrawable(playButtonDrawableRes));
            }
        }
    }

    @Override
    public void onDarkBgChanged(boolean darkBg) {
        darkBackground = !darkBg;
    }

    public void setMusicPlayButtonDrawableResource(int drawableResource) {
        this.playButtonDrawableRes = drawableResource;
    }
}
