/*
 * Shows playback position as a 0–100 percent on an inflated SeekBar by polling a
 * PlaybackController every 100 ms through a Handler while the state is RUNNING. startProgress
 * begins the loop and stop ends it. A touch stops polling, and the release converts the chosen
 * percent to milliseconds, reports it to the ProgressListener and restarts polling.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;


public class PSeekBar extends LinearLayout implements Handler.Callback {

    private SeekBar seekBar;
    private PlaybackController controller;
    private ProgressListener listener;
    private Handler handler = new Handler(this);
    private PlayState state;
    /**
     * Last percent chosen by a drag; 0 means no drag value is pending, and handleMessage resets it
     * to 0 once playback reaches it.
     */
    private int userProgress;

    public interface ProgressListener {
        void onSeekChanged(int percent);
        void onSeekFinished();
    }

    public interface PlaybackController {

        public int getDuration();
        public int getPosition();
        public boolean isPlaying();
    }

    enum PlayState {
        STOPPED, RUNNING
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded, so the setProgress calls made by polling never
            // overwrite the pending value.
            if(fromUser) {
                userProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            stop();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Without a listener the seek is neither reported nor is polling restarted, so the bar
            // stays stopped after the release.
            if(null != listener) {
                int amount = computeAmount(seekBar.getProgress(), controller.getDuration());
                listener.onSeekChanged(amount);
                startProgress();
            }
        }
    }

    public PSeekBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.seek_bar, this);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setController(PlaybackController controller) {
        this.controller = controller;
    }

    public void startProgress() {
        startPlayback();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the LinearLayout alone does not disable its child, so the state is forwarded
        // to the inner SeekBar.
        seekBar.setEnabled(enabled);
    }

    public void stop() {
        state = PlayState.STOPPED;
        // Removing queued ticks ends the loop, since a tick handled in the STOPPED state never
        // re-posts.
        handler.removeMessages(1);
    }

    public void setConsumed() {
        seekBar.setProgress(100);
    }


    private void startPlayback() {
        state = PlayState.RUNNING;
        handler.sendEmptyMessage(1);
    }

    private void setBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Converts a position and duration in ms to a whole percent, cutting both to whole seconds
     * first: 30500 of 120000 gives 30/120*100 = 25. A zero value or duration yields 0, and the
     * result is truncated, not rounded.
     */
    protected static int computePercent(int value, long maxVal) {
        Double progress = 0d;
        if(value != 0 && maxVal != 0) {

            value = (value / 1000);
            maxVal = (maxVal / 1000);
            progress = ((double) value / maxVal) * 100.0;
        }
        return progress.intValue();
    }

    /**
     * Inverse of computePercent: percent 25 of 123456 ms uses 123 whole seconds, and 0.25*123 =
     * 30.75 truncates to 30, returning 30000 ms. A zero percent or duration yields 0.
     */
    protected static int computeAmount(int percent, int maxDuration) {
        int amount = 0;
        if(percent != 0 && maxDuration != 0) {

            maxDuration = maxDuration / 1000;
            amount = (int) ((((double) percent)/100.0)*maxDuration);
        }
        return amount * 1000;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {

            case 1:
                switch(state) {
                    case RUNNING:
                        if(listener != null) {
                            if(controller != null && controller.isPlaying()) {
                                int val = computePercent(controller.getPosition(), controller.getDuration());
                                // After a drag, the bar holds the user's value until playback
                                // lands 1 to 4 points above it (more on short clips, where one
                                // second spans more points). For 40 that means val 41..44; then
                                // the hold ends and onSeekFinished fires.
                                if(userProgress != 0) {
                                    setBarProgress(userProgress);
                                    int secs = controller.getDuration() / 1000;
                                    int window = secs > 0 ? Math.max(5, 100 / secs + 2) : 5;
                                    if ((userProgress < val) && ((userProgress + window) > val)) {
                                        userProgress = 0;
                                        listener.onSeekFinished();
                                    }
                                } else {
                                    setBarProgress(val);
                                    // With no pending drag the bar follows playback, and
                                    // onSeekFinished fires on every tick while playing.
                                    listener.onSeekFinished();
                                }
                            }
                        }
                        // Re-posted even when the controller is paused or absent, so polling
                        // continues until stop is called.
                        handler.sendMessageDelayed(Message.obtain(handler, 1), 100);
                        break;
                }
                break;
        }
        return true;
    }
}
