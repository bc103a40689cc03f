/*
 * Plays one voice message at a time for a bound PlayerView through a single MediaPlayer, loading
 * the media's local file when it is readable and its server URL otherwise. Event bus messages 4017
 * and 4018 take and give up audio focus and audio routing around playback, while headset plug
 * broadcasts move the controller between speaker and headset routing. A main-looper handler pushes
 * progress into the bound view every 50 ms. A failed prepare or play is retried on the same view
 * before a toast is shown. The static accessors near the end let the prepared listener reach the
 * private player, duration and state.
 */
package com.galvidex.coreui.components;


import com.pop.messenger.R;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.rich.JukeVoxConversationItemView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;

import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.AnalyticsManager;
import unnamed.DismissClickListener;
import unnamed.DismissDialogRunnable;
import unnamed.EventBus;
import unnamed.MediaObject;
import unnamed.PlaybackPreparedListener;
import unnamed.PlayerView;
import unnamed.RequestCallback;

/**
 * The playback controller that handles the incoming playback requests.
 * It plays the audio of a media item either from its local file or from its server URL.
 */
public class WTPlaybackController implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                                             Handler.Callback, JukeVoxConversationItemView.PlaybackController, RequestCallback {

    /**
     * Created eagerly when the class loads, so the constructor calls
     * PingerApplication.getInstance(); the class must not be touched before the application has
     * set that instance in its onCreate.
     */
    private static final WTPlaybackController INSTANCE = new WTPlaybackController();

    /**
     * Each mode carries the string resource that PlaybackModeDialogFragment shows as its title.
     */
    enum PlaybackMode {
        HEADSET(R.string.playback_mode_headset), SPEAKER(R.string.playback_mode_speaker);

        int titleResId;

        private PlaybackMode(final int titleResId) {
            this.titleResId = titleResId;
        }
    }

    /** the current media to play */
    private MediaObject currentMedia;

    private final AudioManager audioManager;

    /** the message handler */
    private Handler handler;

    private PlayerView currentItem;

    /** the duration of the file to play */
    private int duration;

    /** indicates if a headset was plugged */
    private boolean headsetPlugged;

    /**
     * Starts as SPEAKER and is changed only through setItemState, so the audio manager is
     * reconfigured on every real change.
     */
    private PlaybackMode playbackMode = PlaybackMode.SPEAKER;

    /** the media player used for audio playback */
    private MediaPlayer mediaPlayer;

    /** the id of the currently played message */
    private Long currentMessageId;

    /**
     * a counter for the recorded failed playback attempts, used to decide when to give up and terminate the playback
     */
    private int errorCount = 0;

    private WTPlaybackController() {
        PingerApplication.getInstance().registerReceiver(new HeadsetReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        audioManager = (AudioManager) PingerApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        // Bound to the main looper, so progress ticks and the delayed dialog dismissal run on the
        // UI thread whatever thread calls into the controller.
        handler = new Handler(Looper.getMainLooper(), this);

        // start and stop playback requests
        EventBus.getInstance().addListener(4017, this);
        // Both ids arrive in onRequestCompleted, which routes them by message.what.
        EventBus.getInstance().addListener(4018, this);
    }

    public static WTPlaybackController getInstance() {
        return INSTANCE;
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        // A refused focus request is only logged; routing is still applied, so playback setup goes
        // ahead without focus.
        switch (message.what) {
            case 4017:
                int status = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    AppLogger.getInstance().warning("WTPlaybackController: audio focus not granted: " + status);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
                updatePlaybackMode();
                break;
            case 4018:
                release();
                resetPlaybackMode();
                audioManager.abandonAudioFocus(this);
                break;
        }
    }

    private void resetPlaybackMode() {
        //set modes to nothing
        AppLogger.getInstance().info("reset playback mode");
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * The mode and the headset state pick the routing together: SPEAKER with a headset plugged
     * uses MODE_IN_CALL with speakerphone on, and HEADSET with nothing plugged uses MODE_IN_CALL
     * with speakerphone off; the other two cases use MODE_NORMAL.
     */
    private void updatePlaybackMode() {
        AppLogger.getInstance().info("update playback mode: " + playbackMode);

        //update the audio manager mode depending what user want to use as a playback mode
        switch (playbackMode) {
            case SPEAKER:
                audioManager.setMode(headsetPlugged ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                break;
            case HEADSET:
                audioManager.setMode(headsetPlugged ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                break;
        }
    }

    private void setItemState(PlaybackMode mode) {
        // Returning early on an unchanged mode means repeated plug broadcasts do not reapply the
        // routing.
        if (playbackMode == mode) {
            return;
        }

        playbackMode = mode;
        updatePlaybackMode();
    }

    @Override
    public Long getCurrentMessageId() {
        return this.currentMessageId;
    }

    @Override
    public void setActiveView(PlayerView view) {
        // Only the view that is currently bound is affected, and refreshView(null) unbinds it, so
        // the next progress tick finds no item and stops.
        if (view.equals(currentItem)) {
            refreshView(null);
        }
    }

    @Override
    public int getProgress() {
        return (mediaPlayer != null)? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void playView(PlayerView view) {
        // The id is stored before any early return, and progress ticks later compare against it,
        // so every call updates it.
        currentMessageId = view.getMessageId();
        AnalyticsManager.getInstance().recordEventParam("Playback","Playback mode",playbackMode.equals(PlaybackMode.HEADSET)?"Handset mode":"Speaker mode",true);

        // onError replays through playView(currentItem), so replaying the bound view counts as a
        // retry, while a different view resets the count; a first play has no current item, so it
        // starts at 0.
        if (view.equals(currentItem)) {
            ++errorCount;
        } else {
            errorCount = 0;
        }

        //release current playback if the item is not selected
        if (currentItem != null && !currentItem.equals(view)) {
            // Switching to another view stops the old one, marks it STOPPED and clears currentItem
            // before the new media is loaded.
            release();
        }

        //nothing to do if the same media is already loaded in the mediaplayer
        if (currentMedia != null && currentMedia.equals(view.getMedia()) && mediaPlayer != null) {
            // Same media and a live player means it is already loaded or playing, so position is
            // kept; onError nulls the player first, so a retry never stops here.
            return;
        }

        //releases the player if it was used
        releaseMediaPlayer();

        currentMedia = view.getMedia();
        currentItem = view;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            boolean loadLocal = false;
            String localUrl = currentMedia.getLocalPath();
            if (localUrl != null && !localUrl.isEmpty()) {
                File sourceFile = new File(localUrl.replace("file://", ""));
                if (sourceFile.exists() && sourceFile.canRead()) {
                    FileInputStream fis = new FileInputStream(sourceFile);
                    try {
                        AppLogger.getInstance().log(Level.INFO, String.format("OPENING FILE TO PLAYBACK: %s", localUrl));
                        // The descriptor is handed to the player and the stream is closed in
                        // finally whether or not setDataSource succeeds.
                        mediaPlayer.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                    loadLocal = true;
                }
            }

            // Reached when there is no local path, the file is missing or it cannot be read.
            if (!loadLocal) {
                AppLogger.getInstance().log(Level.INFO,
                        String.format("OPENING URL TO PLAYBACK: %s", currentMedia.getServerUrl()));
                mediaPlayer.setDataSource(PingerApplication.getInstance(), Uri.parse(currentMedia.getServerUrl()));
            }

            // will prepare the player that will end up
            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Preparing is asynchronous: playback is started by the prepared listener, and
            // failures after this point arrive through onError.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException while setting the source stops the item at once, with no retry.
            release();
            AppLogger.getInstance().logException(Level.SEVERE, e);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
	public void resume() {
        if (mediaPlayer != null) {
            // Starting the player also restarts the progress tick chain that pause cancelled.
            mediaPlayer.start();
            setPlaybackState(PlayerView.PlaybackState.PLAYING);
            scheduleProgressUpdate();
        }
    }

    @Override
    public void pause() {
        // The pending tick is removed first so no progress update lands after the view is shown as
        // paused.
        handler.removeMessages(1);
        setPlaybackState(PlayerView.PlaybackState.PAUSED);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        // A position above 0 tells a paused player apart from one that was loaded but never
        // started.
        return mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 0;
    }

    @Override
    public void refreshView(PlayerView view) {
        currentItem = view;
        scheduleProgressUpdate();
    }

    @Override
    public void stop() {
        // Flips between HEADSET and SPEAKER, then shows a popup naming the new mode; it needs a
        // top activity for its fragment manager, and the popup is dismissed by a runnable posted
        // for 1000 ms later.
        setItemState(playbackMode == PlaybackMode.HEADSET? PlaybackMode.SPEAKER : PlaybackMode.HEADSET);
        //show the dialog and pass the current playback mode that way
        DialogFragment fragment = UIHelper.Dialog.showDialog(PingerApplication.getInstance().getTopActivity().getSupportFragmentManager(), new PlaybackModeDialogFragment(
                playbackMode), "playback_mode_selection_dialog");

        handler.postDelayed(new DismissDialogRunnable(this, fragment), 1000);
    }

    @Override
    public void release() {
        // The player is dropped before the item is marked STOPPED and unbound.
        releaseMediaPlayer();

        if (currentItem != null) {
            setPlaybackState(PlayerView.PlaybackState.STOPPED);

            currentItem = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setPlaybackState(PlayerView.PlaybackState.STOPPED);
        if (mediaPlayer != null) {
            handler.removeMessages(1);
            releaseMediaPlayer();
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // The field is nulled after release, so every null check in the controller then treats
            // it as idle.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // With a limit of 3, errors at counts 0, 1 and 2 are retried and the next one shows the
        // toast and resets the count; returning false lets MediaPlayer go on to call onCompletion.
        if (errorCount < 3) {
            releaseMediaPlayer();
            playView(currentItem);

            return true;
        }
        errorCount = 0;
        showPlaybackError();

        return false;
    }

    private void showPlaybackError() {
        Toast.makeText(PingerApplication.getInstance(), R.string.juke_vox_play_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // audio focus changes are currently ignored
    }

    // message 1 updates the play progress
    private void scheduleProgressUpdate() {
        // Removing the pending tick before sending keeps at most one queued, and arg1 tags it with
        // the message id; this needs currentMessageId to have been set by playView.
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.arg1 = currentMessageId.intValue();
        handler.sendMessageDelayed(message, 50);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (mediaPlayer != null) {
                int progress = mediaPlayer.getCurrentPosition();
                // The chain ends once the item is unbound, the position reaches duration or the id
                // changed; duration stays 0 until setDurationFor runs, so a tick before that
                // updates nothing and stops.
                if (currentItem != null && progress < duration && currentMessageId.intValue() == msg.arg1) {
                    currentItem.setProgress(duration, progress);
                    scheduleProgressUpdate();
                }
            }

            // Message 1 is consumed even when the player is gone, so it never falls through to
            // other handling.
            return true;
        }

        return false;
    }

    // ---------- HeadsetReceiver receiver class

    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing state extra reads as -1 and is handled like an unplug.
                int state = intent.getIntExtra("state", -1);

                AppLogger.getInstance().info("headset plug state: " + state);

                if (state == 1) {
                    headsetPlugged = true;
                    setItemState(PlaybackMode.HEADSET);
                } else {
                    // An unplug always clears headsetPlugged; the mode changes only while in
                    // HEADSET mode.
                    headsetPlugged = false;
                    if (playbackMode == PlaybackMode.HEADSET) {
                        setItemState(PlaybackMode.SPEAKER);
                    }
                }
            }
        }
    }

    private void setPlaybackState(PlayerView.PlaybackState state) {
        // Without a bound item the state change is dropped.
        if (currentItem != null) {
            currentItem.setState(state);
        }
    }

    // accessors used by PlaybackPreparedListener
    public static void updatePlaybackModeFor(WTPlaybackController controller) {
        controller.updatePlaybackMode();
    }

    public static void setItemStateFor(WTPlaybackController controller, PlayerView.PlaybackState state) {
        controller.setPlaybackState(state);
    }

    public static MediaPlayer getMediaPlayerOf(WTPlaybackController controller) {
        return controller.mediaPlayer;
    }

    public static void setDurationFor(WTPlaybackController controller, int duration) {
        controller.duration = duration;
    }

    /** Starts the progress updates of the bound item. */
    public static void refreshState(WTPlaybackController controller) {
        // Starts the tick chain, which then reschedules itself from handleMessage.
        controller.scheduleProgressUpdate();
    }

    /**
     * A titleless popup whose only content is a TextView with the mode's title; tapping it
     * dismisses the dialog.
     */
    public static class PlaybackModeDialogFragment extends DialogFragment {

        private PlaybackMode mode;

        private PlaybackModeDialogFragment(PlaybackMode mode) {
            this.mode = mode;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final TextView tv = new TextView(inflater.getContext());
            tv.setText(mode.titleResId);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.background_playback_mode_popup);
            tv.setOnClickListener(new DismissClickListener(this));
            return tv;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the popup drawable of the TextView
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            return dialog;
        }
    }
}
