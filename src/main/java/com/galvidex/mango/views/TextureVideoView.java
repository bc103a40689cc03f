package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.TextureVideoCompletionListener;
import unnamed.TextureVideoSizeListener;

/**
 * Plays one video source on a TextureView. The player is created once both a source and the
 * surface exist, and is prepared asynchronously; play() before that point starts playback as soon
 * as the video is prepared. The video is center-cropped into the view.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {

    public enum State {
        UNINITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, END
    }

    public interface TextureListener {
        void onVideoPrepared();

        void onPlayClicked();

        void onPlaybackChanged(boolean paused);

        void onVideoEnded();
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private State state = State.UNINITIALIZED;
    private TextureListener listener;
    private String source;
    private boolean stream;
    private boolean looping;
    private boolean muted;
    private boolean invertY;
    private boolean playbackActive;
    private boolean playRequested;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
        // Owners such as MangoVideoView may replace this with their own click handling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClicked();
                }
            }
        });
    }

    /**
     * Replaces the current source. A stream is opened as a uri, anything else as a file path.
     */
    public void setDataSource(String source, boolean isStream) {
        release();
        this.source = source;
        this.stream = isStream;
        videoWidth = 0;
        videoHeight = 0;
        openPlayer();
    }

    private void openPlayer() {
        if (source == null || surface == null || mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping);
        applyVolume();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(new TextureVideoSizeListener(this));
        mediaPlayer.setOnCompletionListener(new TextureVideoCompletionListener(this));
        try {
            if (stream || source.contains("://")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(source));
            } else {
                mediaPlayer.setDataSource(source);
            }
            state = State.PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AppLogger.getInstance().log(Level.SEVERE, "TextureVideoView: cannot open " + source + ": " + e);
            release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = State.PREPARED;
        logMessage("Video is prepared.");
        if (listener != null) {
            listener.onVideoPrepared();
        }
        if (playRequested) {
            play();
        }
    }

    public void play() {
        playRequested = true;
        if (mediaPlayer != null && (state == State.PREPARED || state == State.PAUSED || state == State.END)) {
            mediaPlayer.start();
            state = State.PLAYING;
            setPlaybackActive(this, true);
        }
    }

    public void start() {
        play();
    }

    public void pause() {
        playRequested = false;
        if (state == State.PLAYING) {
            mediaPlayer.pause();
            state = State.PAUSED;
            setPlaybackActive(this, false);
        }
    }

    /**
     * Stops playback and rewinds; the prepared source is kept, so play() starts it from the top.
     */
    public void stop() {
        playRequested = false;
        if (state == State.PLAYING || state == State.PAUSED) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            state = State.PREPARED;
            setPlaybackActive(this, false);
        }
    }

    /**
     * Releases the player and forgets the source.
     */
    public void reset() {
        release();
        source = null;
    }

    /**
     * Releases the player; the source is kept and reopened once a surface is available again.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = State.UNINITIALIZED;
        playbackActive = false;
    }

    public boolean hasSource() {
        return source != null;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPrepared() {
        return state != State.UNINITIALIZED && state != State.PREPARING;
    }

    public boolean isReady() {
        return hasSource() && isPrepared();
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * @return true when the video is muted after the toggle
     */
    public boolean toggleMute() {
        muted = !muted;
        applyVolume();
        return muted;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Mirrors the picture around its vertical axis, as front camera recordings need.
     */
    public void setInvertY(boolean invertY) {
        this.invertY = invertY;
        adjustLayout();
    }

    public void setListener(TextureListener listener) {
        this.listener = listener;
    }

    private void adjustLayout() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        Matrix matrix = new Matrix();
        if (viewWidth > 0 && viewHeight > 0) {
            if (videoWidth > 0 && videoHeight > 0) {
                // The texture is stretched to the view; scale back so the video fills the view
                // with its aspect ratio kept (center crop).
                float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
                matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
            }
            if (invertY) {
                matrix.postScale(-1f, 1f, viewWidth / 2, viewHeight / 2);
            }
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        adjustLayout();
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        adjustLayout();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // A later surface reopens the same source, and play() then resumes from the start.
        playRequested = state == State.PLAYING;
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // frames need no handling
    }

    // accessors used by the player listeners
    public static TextureListener getCompletionListener(TextureVideoView view) {
        return view.listener;
    }

    public static MediaPlayer getMediaPlayer(TextureVideoView view) {
        return view.mediaPlayer;
    }

    public static void setState(TextureVideoView view, State state) {
        view.state = state;
    }

    public static void setVideoWidth(TextureVideoView view, int width) {
        view.videoWidth = width;
    }

    public static void setVideoHeight(TextureVideoView view, int height) {
        view.videoHeight = height;
    }

    public static void adjustLayout(TextureVideoView view) {
        view.adjustLayout();
    }

    public static void logMessage(String message) {
        AppLogger.getInstance().info("TextureVideoView: " + message);
    }

    /**
     * Tells the listener when playback starts or stops (paused is the inverse of active).
     */
    public static void setPlaybackActive(TextureVideoView view, boolean active) {
        if (view.playbackActive == active) {
            return;
        }
        view.playbackActive = active;
        if (view.listener != null) {
            view.listener.onPlaybackChanged(!active);
        }
    }
}
