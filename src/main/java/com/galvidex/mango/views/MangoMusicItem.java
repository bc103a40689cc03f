/*
 * Shows one song row with title, artist, album art and a play or pause button, and reports taps to
 * a MusicItemListener rather than playing anything itself. bind fills the row and passes the start
 * time and duration to setUpPlaybackProgress, which decides whether a ProgressRunnable should tick
 * the progress bar on the main-thread handler. Each runnable reposts a fresh instance every 500 ms
 * and stores it in progressRunnable, the one field both sides use to cancel pending work. The
 * chain runs until the elapsed time reaches the duration, then tells the listener that playback
 * finished.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.DebugFlags;
import unnamed.HttpScaledImageLoader;
import unnamed.MiscHelpers;
import unnamed.Song;

public class MangoMusicItem extends RelativeLayout implements OnClickListener {

    private ImageView albumArt;
    private PTextView songTitle;
    private PTextView artistName;
    private ImageView playButton;
    private CButton addedLayout;
    private ProgressBar progressBar;
    private MusicItemListener listener;
    /**
     * Holds the pending progress tick; setUpPlaybackProgress removes it before posting a new one,
     * so a rebind stops the old chain before starting another.
     */
    private Runnable progressRunnable;
    private android.os.Handler handler;
    private Song track;
    /**
     * Drives the play button: true shows the pause icon and makes a tap call onPauseClick, false
     * shows the play icon and makes a tap call onPlayClick.
     */
    private boolean playing;


    public MangoMusicItem(Context context) {
        this(context, null);
    }

    public MangoMusicItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MangoMusicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.mango_music_item_layout, this);

        songTitle = (PTextView) findViewById(R.id.song_title);
        artistName = (PTextView) findViewById(R.id.artist_name);
        albumArt = (ImageView) findViewById(R.id.album_art);
        albumArt.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(this);

        addedLayout = (CButton) findViewById(R.id.added_layout);
        addedLayout.setVisibility(INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // the application's main thread handler is obtained by reflection
        try {
            // getInstance is invoked with a null receiver, so it is static; its result is the
            // receiver for getMainThreadHandler on the next line.
            Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", new Class[]{}).invoke(null, new Object[]{});
            handler = (Handler) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getMainThreadHandler", new Class[]{}).invoke(application, new Object[]{});
        } catch (Throwable thrown) {
            // Any failure, including checked reflection exceptions, is rethrown unchanged through
            // rethrow. Construction then fails rather than leaving handler null, which every
            // progress step depends on.
            throw rethrow(thrown);
        }
    }

    public void setOnMusicItemEventListener(MusicItemListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called again on a recycled row; each call replaces the track, restarts or clears the
     * progress chain and recomputes the icon. A startedTime of 0 shows the row stopped, -1 shows
     * it playing with no progress bar, and a positive value is the start moment in milliseconds.
     */
    public void bind(Song track, boolean isAdded, long startedTime, int duration) {
        this.track = track;
        songTitle.setText(track.getSongName());
        artistName.setText(track.getArtistName());

        // Clears any tag left by a previous track before the new image load is started for this
        // view.
        albumArt.setTag(null);
        CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM)
                .load(HttpScaledImageLoader.getInstance(),
                        MiscHelpers.ImageKeyHelper.buildUrlKey(track.getPreviewImageUrlFull(), track.getPreviewImageUrlThumb()), albumArt, android.R.color.transparent);

        playButton.setVisibility(isAdded ? INVISIBLE : VISIBLE);
        addedLayout.setVisibility(isAdded ? VISIBLE : INVISIBLE);

        setUpPlaybackProgress(startedTime, duration);
    }

    private void setUpPlaybackProgress(long startedTime, long duration) {
        AppLogger.getLogger().info("MangoMusicItem: setUpPlaybackProgress() on [" + track.getSongName() + "]: startedTime: " + startedTime + ", duration: " + duration);
        // Example: started 10 000 ms ago with a duration of 30 000 gives 10 000 < 30 000, so the
        // bar is shown and ticking starts; started 40 000 ms ago gives false and the bar is
        // hidden.
        boolean playing = System.currentTimeMillis() - startedTime < duration;
        if (startedTime == 0 || startedTime == -1 || !playing) {
            progressBar.setVisibility(INVISIBLE);
            if (progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }
        } else {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(0);
            if (progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }
            progressRunnable = new ProgressRunnable(startedTime, duration);
            handler.post(progressRunnable);
        }
        // The icon depends on startedTime alone, not on elapsed time: any positive value or -1
        // shows pause, while 0 or other negative values show play.
        this.playing = startedTime > 0 || startedTime == -1;
        updatePlayButtonIcon();
    }

    @Override
    public void onClick(View view) {
        // A tap on the button only reports intent; playing and the icon change only through the
        // next bind or the end of the progress chain.
        switch (view.getId()) {
            case R.id.album_art: {
                if (listener != null) {
                    listener.onAlbumArtClick(track);
                }
                break;
            }

            case R.id.play_button: {
                if (playing) {
                    pauseMusic();
                } else {
                    startPlayingMusic();
                }
                break;
            }
        }
    }

    private void startPlayingMusic() {
        AppLogger.getLogger().info("MangoMusicItem: startPlayingMusic()");
        if (listener != null) {
            listener.onPlayClick(track);
        }
    }

    private void pauseMusic() {
        AppLogger.getLogger().info("MangoMusicItem: pauseMusic()");
        if (listener != null) {
            listener.onPauseClick(track);
        }
    }

    private void updatePlayButtonIcon() {
        playButton.setImageDrawable(playing ? getResources().getDrawable(R.drawable.spotify_pause_icon) : getResources().getDrawable(R.drawable.spotify_play_icon));
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception passes through
     * without wrapping or declaring. The return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface MusicItemListener {
        void onAlbumArtClick(Song track);

        void onPlayClick(Song track);

        void onPauseClick(Song track);

        void onPlaybackFinished(Song track);
    }

    /**
     * Inner class so it can read and write the item's handler, progressRunnable, playing flag and
     * listener.
     */
    class ProgressRunnable implements Runnable {
        private long startedTime;
        private long duration;

        ProgressRunnable(long startedTime, long duration) {
            Assertions.check(DebugFlags.enabled && startedTime > 0, "invalid started timestamp");
            Assertions.check(DebugFlags.enabled && duration > 0, "invalid duration");
            this.startedTime = startedTime;
            this.duration = duration;
        }

        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startedTime;
            boolean playing = elapsed < duration;
            if (playing) {
                // Example: 15 000 ms elapsed of 30 000 gives 50; the clamp to 0 covers a current
                // time earlier than startedTime.
                float progress = elapsed * 100f / duration; // percentage
                if (progress > 100) progress = 100;
                else if (progress <= 0) progress = 0;
                AppLogger.getLogger().info("MangoMusicItem: update playback progress to: " + (int) progress);
                progressBar.setProgress((int) progress);

                // Each tick posts a new instance and stores it, so progressRunnable names the
                // pending tick that setUpPlaybackProgress would cancel.
                progressRunnable = new ProgressRunnable(startedTime, duration);
                handler.postDelayed(progressRunnable, 500);
            } else {
                AppLogger.getLogger().info("MangoMusicItem: removing progress");
                // Resets the row to its stopped state before notifying the listener, so a listener
                // that rebinds starts from a stopped item and its bind then sets the final values.
                handler.removeCallbacks(this);
                progressRunnable = null;
                MangoMusicItem.this.playing = false;
                progressBar.setVisibility(INVISIBLE);
                updatePlayButtonIcon();
                if (listener != null) {
                    listener.onPlaybackFinished(track);
                }
            }
        }
    }
}
