package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import com.galvidex.mango.app.MangoApplication;

import java.io.IOException;
import java.util.logging.Level;

import unnamed.PlaybackSession.PlaybackSource;

/**
 * ITunesMusicPlayer
 * uses the Media player to play itunes preview
 * Only one song can be played at any given time
 */
public class ITunesMusicPlayer implements MediaPlayer.OnCompletionListener, RequestCallback {

    public ITunesMusicPlayer() {
    }

    public interface PlaybackListener {
        /**
         * callback called when the mediaplayer started actual playback
         *
         * @param songUrl
         * @param duration
         */
        void onSongStarted(String songUrl, int duration);

        /**
         * called  when currently playing song stopped
         *
         * @param songUrl
         */
        void onSongStopped(String songUrl);
    }

    /**
     * Set only after a successful prepare and start. Until then PrepareTask holds its own player.
     */
    private MediaPlayer mediaPlayer;
    private boolean released;
    /**
     * Non-null only while preparation is pending. finishPreparing clears it.
     */
    private PrepareTask prepareTask;
    private PlaybackListener playbackListener;
    private PlaybackSession session;

    /**
     * play a song
     *
     * @param songUrl
     */
    public void play(String songUrl, PlaybackSource src) {
        playWithListener(songUrl, src, null);
    }


    /**
     * play a song, set the listener to be notified
     * of start and stop of playback
     *
     * @param songUrl
     */
    public void playWithListener(String songUrl, PlaybackSource src, PlaybackListener listener) {
        playInternal(songUrl, null, src, listener);
    }

    /**
     * used to play a song from the canvas, as opposed to the conversation list
     * this allows to carry the song album art and the other attributes
     *
     * @param song     the song to play, kept in the playback session
     * @param src      source the playback is started from
     * @param listener
     */
    public void playSong(Song song, PlaybackSource src, PlaybackListener listener) {
        playInternal(song.getPreviewAudioUrl(), song, src, listener);
    }


    private void playInternal(final String songUrl, final Song song, PlaybackSource src, PlaybackListener listener) {

        Checks.require(DebugFlags.enabled && !released, "player was released!");

        // Playback started outside the conversation list must supply a Song object.
        if (src != PlaybackSource.CONVERSATION) {
            Checks.require(DebugFlags.enabled && song != null, "We must have a valid canvas song object when playing music from outside conversation list!");
        }
        // check for if is already playing start the new only if its a different url
        if (isActive()) {
            AppLogger.getLogger().info("ITunesMusicPlayer: We have a song in progress: " + session);
            // The same url keeps the running player and only updates the source, which can change
            // the looping mode.
            if (songUrl.equals(session.getSongUrl())) {
                AppLogger.getLogger().info("ITunesMusicPlayer:  same song, check and update the mode and source");
                this.switchSource(src);
            } else {
                // different song, stop the old one and start new playback
                stopPlayback();
                // stopPlayback has cleared session and player, so the new session starts from an
                // empty state.
                startNewSession(songUrl, song, src, listener);
            }
        } else {
            // Also reached while a song is still preparing, because mediaPlayer is null then.
            // stopPlayback cancels that preparation and releases a paused player.
            stopPlayback();
            startNewSession(songUrl, song, src, listener);
        }
    }

    /**
     * setSource also recomputes the mode. For example, MUSIC_MODULE to CANVAS turns ONCE into
     * LOOPING.
     */
    public void setSource(PlaybackSource src) {
        if (session != null) {
            switchSource(src);
        }
    }

    private void switchSource(PlaybackSource src) {
        if (session.getSource() != src) {
            // update the src
            session.setSource(src);
        }
    }


    /**
     * pause the current playing song, but only if the source matches
     *
     * @param source
     * @return true if the player was paused
     */
    public boolean pauseForSource(PlaybackSource source) {
        // first cancel the preparing if is running
        cancelPrepare();

        // check if needs pause
        if (isActive()) {

            // Preparation is cancelled above for any source, but playback is paused only for the
            // source that started it.
            boolean shouldPause = source == session.getSource();
            AppLogger.getLogger().info("ITunesMusicPlayer: received instruction to pause playback for source: " + source +
                    ", should do it?=" + shouldPause);
            if (shouldPause) {
                mediaPlayer.pause();
                return true;
            }
        }
        return false;
    }

    /**
     * The listener gets onSongStopped with the preparing url, because the task never reached
     * playback.
     */
    private void cancelPrepare() {
        if (prepareTask != null && !prepareTask.isCancelled()) {
            // true allows the blocking prepare in doInBackground to be interrupted.
            prepareTask.cancel(true);
            AppLogger.getLogger().info("ITunesMusicPlayer: cancelPlayerPrepareTask() is called");
            if (playbackListener != null) {
                AppLogger.getLogger().info("ITunesMusicPlayer: cancelPlayerPrepareTask() is called, terminating playback");
                playbackListener.onSongStopped(prepareTask.getUrl());
            }
            prepareTask = null;
        }

    }

    /**
     * resume the current paused MediaPlayer if the source and url match
     * never start a new playback session on resume
     *
     * @param source
     * @param songUrl
     */
    public boolean resumeForSource(PlaybackSource source, String songUrl) {
        // Resume needs both the same source and the same url, and never starts a new session.
        if (isPaused()) {
            boolean shouldResume = (source == session.getSource() && songUrl.equals(session.getSongUrl()));
            if (shouldResume) {
                mediaPlayer.start();
                return true;
            }
        }
        return false;
    }

    /**
     * stop any playback
     * return true if there was actual playback, false otherwise
     */
    public boolean stop() {
        // first cancel the preparing if is running
        cancelPrepare();

        if (isActive()) {
            AppLogger.getLogger().info("ITunesMusicPlayer: stopping the player forcefully");
            // just stop the player
            stopPlayback();
            return true;
        }
        return false;
    }

    private void startNewSession(final String songUrl, Song song, PlaybackSource src, PlaybackListener listener) {
        // start the playback
        session = new PlaybackSession(songUrl, src);
        session.setSong(song);

        AppLogger.getLogger().info("ITunesMusicPlayer: Starting playback of new song: " + session);

        // Cancel before replacing the listener, so the old listener hears onSongStopped for the
        // old url.
        cancelPrepare();
        // set the listener
        playbackListener = listener;
        // A new task is needed for every session, because an AsyncTask instance runs only once.
        prepareTask = new PrepareTask(songUrl);
        prepareTask.execute();
    }

    /**
     * LOOPING restarts the same player. ONCE releases it and clears the session, so isActive and
     * isPaused become false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // we need to see what is the mode in which the player runs, we restart or we release
        if (session != null && session.getMode() == PlaybackSession.PlaybackMode.LOOPING) {
            AppLogger.getLogger().info("ITunesMusicPlayer: Song completed" + session + ", restarting it.");
            // replay the song
            mp.start();
        } else {
            // release
            AppLogger.getLogger().info("ITunesMusicPlayer: Song completed" + session + ", release it!");
            // stop and release mediaplayer
            mp.stop();
            mp.release();
            mediaPlayer = null;
            session = null;
        }

    }

    /**
     * Null while nothing plays or is paused, including while the first song is still preparing.
     */
    public PlaybackSession getSession() {
        if (isActive() || isPaused()) {
            return session;
        }
        return null;
    }

    /**
     * Marks the player released, stops playback or preparation, and unregisters this from
     * EventBus.
     */
    public void release() {

        // mark it as released
        released = true;

        stopPlayback();


        // unregister from EventBus
        EventBus.getInstance().unregister(this, true);

    }

    /**
     * The session is cleared even when no player exists, for example after a failed prepare.
     */
    private void stopPlayback() {

        // first cancel the preparing if is running
        cancelPrepare();
        if (mediaPlayer != null) {
            AppLogger.getLogger().info("ITunesMusicPlayer: Stopping the song that is currently playing");
            // A paused song is stopped without onSongStopped, because isPlaying is false.
            if (playbackListener != null && mediaPlayer.isPlaying()) {
                // trigger music player stopped so we can update backgrounds
                playbackListener.onSongStopped(session.getSongUrl());
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        session = null;
    }

    // helpers
    private boolean isActive() {
        // Active means a stored player that is playing, or a stored player while another
        // preparation is pending.
        return session != null && mediaPlayer != null && (mediaPlayer.isPlaying() || (prepareTask != null && !prepareTask.isCancelled()));
    }

    private boolean isPaused() {
        // Paused means a stored player that is not playing and no preparation pending.
        return session != null && (prepareTask == null && mediaPlayer != null && !mediaPlayer.isPlaying());
    }

    @Override
    public void onRequestCompleted(AbstractRequest resp, Message msg) {
    }

    /**
     * Creates the mediaplayer and prepares it with the song url in the background,
     * then goes back to the main thread in post execute and starts the player.
     */
    class PrepareTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Task-local player, copied to the outer field only after a successful start.
         */
        private MediaPlayer mediaPlayer;

        private String url;


        public PrepareTask(String url) {
            this.url = url;
        }

        /**
         * Runs on the main thread before doInBackground, so the player exists before prepare.
         */
        @Override
        protected void onPreExecute() {
            // create a mp
            mediaPlayer = new MediaPlayer();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (isCancelled()) {
                return false;
            }
            try {
                // Blocking prepare() is run here, off the main thread. Any IllegalStateException
                // or IOException makes the task return false.
                mediaPlayer.setDataSource(MangoApplication.getInstance().getApplicationContext(), Uri.parse(url));
                // dont start async, prepare(async)
                mediaPlayer.prepare();
                return true;
            } catch (IllegalStateException e) {
                AppLogger.getLogger().log(Level.SEVERE, e);
            } catch (IOException e) {
                AppLogger.getLogger().log(Level.SEVERE, e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishPreparing(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            mediaPlayer.release();
        }

        /**
         * A cancelled task never starts its player. A failed prepare tears down the session
         * through stopPlayback.
         */
        protected void finishPreparing(Boolean res) {

            if (!isCancelled()) {
                if (res) {
                    // configure listener
                    mediaPlayer.setOnCompletionListener(ITunesMusicPlayer.this);
                    // notify
                    if (playbackListener != null) {
                        // Sent before start(), with the duration in milliseconds.
                        playbackListener.onSongStarted(url, mediaPlayer.getDuration());
                    }
                    // started
                    mediaPlayer.start();
                    // store the mp
                    ITunesMusicPlayer.this.mediaPlayer = mediaPlayer;
                } else {
                    mediaPlayer.release();
                    ITunesMusicPlayer.this.stopPlayback();
                }
            }
            // Clearing the task lets isPaused become true later.
            ITunesMusicPlayer.this.prepareTask = null;
        }

        public String getUrl() {
            return url;
        }
    }
}
