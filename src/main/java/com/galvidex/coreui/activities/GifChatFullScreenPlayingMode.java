/*
 * Plays a chat video full screen on a SurfaceView, optionally with a separate network audio
 * stream, and draws a progress wheel for a limited display time. onCreate reads the extras and
 * builds the views. initViews creates the video player and sets its source, surfaceCreated
 * attaches the surface and prepares the player asynchronously, and onPrepared sizes the surface,
 * starts playback and begins a self-repeating 7001 message that redraws the wheel every 200 ms.
 * The tick loop and the tap-to-pause toggle share the progressStep and elapsedTicks fields.
 * Pausing the activity finishes it and releases both players.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.rich.gifchat.GifChatMovieProgressWheelIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.AudioCompletionListener;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.GifPlaybackPreparedListener;
import unnamed.GifThreadMessageRunnable;
import unnamed.PlaybackCompletionListener;
import unnamed.PlaybackErrorListener;

public class GifChatFullScreenPlayingMode extends ListenerActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener
{
    private ImageView playIcon;
    private MediaPlayer videoPlayer;
    private MediaPlayer audioPlayer;
    /**
     * Read from the "gif_max_display_duration" extra. onPrepared multiplies it by 1000 and divides
     * by the clip length in milliseconds. At 0 or less the wheel stays hidden and progressStep
     * stays 0, which enables tap-to-pause.
     */
    private double maxDisplayDuration;
    /**
     * Number of clip loops the wheel spans, set once in onPrepared; it stays 0 when no display
     * limit applies, and onRootViewClicked checks for that case.
     */
    private int progressStep;
    /**
     * Count of finished loops, changed only through incrementElapsedTicks; with the current
     * position it gives the wheel angle.
     */
    private int elapsedTicks;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private GifChatMovieProgressWheelIndicator progressIndicator;
    private String overlayText;
    private int overlayTopMargin;

    /**
     * These static accessors hand private state to code outside the class, each taking the
     * activity instance explicitly.
     */
    public static MediaPlayer getAudioPlayer(GifChatFullScreenPlayingMode gifChatFullScreenPlayingMode)
    {
        return gifChatFullScreenPlayingMode.audioPlayer;
    }

    /**
     * Post-increment: returns the count as it was before adding one.
     */
    public static int incrementElapsedTicks(GifChatFullScreenPlayingMode gifChatFullScreenPlayingMode)
    {
        return gifChatFullScreenPlayingMode.elapsedTicks++;
    }

    /**
     * Returns progressStep, the total number of loops the wheel spans.
     */
    public static int getTickCountLimit(GifChatFullScreenPlayingMode gifChatFullScreenPlayingMode)
    {
        return gifChatFullScreenPlayingMode.progressStep;
    }

    public static int getElapsedTicks(GifChatFullScreenPlayingMode gifChatFullScreenPlayingMode)
    {
        return gifChatFullScreenPlayingMode.elapsedTicks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.gif_chat_full_screen);
        // readExtras must come before initViews, which uses the overlayText and overlayTopMargin
        // that it fills.
        readExtras();
        initViews();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 7001:
                if (videoPlayer != null)
                {
                    int videoDuration = videoPlayer.getDuration();
                    // Degrees of the whole display time played so far: finished loops times the
                    // clip length plus the position in the current loop, over progressStep clip
                    // lengths. For a 2000 ms clip with progressStep 3, one finished loop and
                    // position 1000 gives (2000 + 1000) * 360 / 6000 = 180.
                    float angle = ((float) (elapsedTicks * videoDuration + videoPlayer.getCurrentPosition()) * 360) / (progressStep * videoDuration);
                    AppLogger.getLogger().info(getClass().getSimpleName() + ": " + "update progress" + "\t" + videoPlayer.getDuration() + "\t" + videoPlayer.getCurrentPosition() + "\t" + (int) angle);
                    progressIndicator.setAngle(angle);
                    progressIndicator.invalidate();
                    // Re-posts itself every 200 ms. The loop ends once releasePlayers sets
                    // videoPlayer to null, because the null check then skips the re-post.
                    sendEmptyMessage(7001, 200L);
                }
                return false;
        }
        return super.handleMessage(msg);
    }

    private void readExtras()
    {
        maxDisplayDuration = getIntent().getDoubleExtra("gif_max_display_duration", -1);
        Checks.require(DebugFlags.enabled && maxDisplayDuration >= 0, "Display duration should be a positive number!");
        overlayText = getIntent().getStringExtra("overlay_gif_movie_text");
        int positionPercents = getIntent().getIntExtra("video_overlay_y_position", 0);
        // The extra is in hundredths of a percent of screen height, and multiplying before the
        // integer division keeps precision: 5000 on a 1920 px display gives 1920 * 5000 / 10000 =
        // 960.
        overlayTopMargin = getWindowManager().getDefaultDisplay().getHeight() * positionPercents / 10000;
    }

    private void initViews()
    {
        progressIndicator = (GifChatMovieProgressWheelIndicator) findViewById(R.id.progress_indicator);
        Button done = (Button) findViewById(R.id.button_done);
        done.setOnClickListener(this);
        // When the string resource named by the applet config's version code equals "VIDIT", the
        // done button gets another background and horizontal padding.
        if (getResources().getString(PingerApplication.getInstance().getAppletConfig().getVersionCode()).equals("VIDIT"))
        {
            done.setBackgroundResource(R.drawable.vc_selector_done);
            int homeAsUpBtnPadding = (int) (getResources().getDimension(R.dimen.gif_chat_button_padding));
            done.setPadding(homeAsUpBtnPadding, 0, homeAsUpBtnPadding, 0);
        }
        final TextView overlay = (TextView) findViewById(R.id.overlayTextView);
        // The overlay keeps its layout default unless the text has non-whitespace content; its top
        // margin then comes from overlayTopMargin.
        if (overlayText != null && overlayText.trim().length() > 0)
        {
            overlay.setVisibility(View.VISIBLE);
            overlay.setText(overlayText);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
            layoutParams.topMargin = overlayTopMargin;
            overlay.setLayoutParams(layoutParams);
        }
        surfaceView = (SurfaceView) findViewById(R.id.videoViewSurfaceView);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated, which does the preparing, comes later, once the view is laid out, by
        // which time the player created below has its data source.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoPlayer = new MediaPlayer();
        videoPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        videoPlayer.setOnPreparedListener(this);
        String videoPath = getIntent().getExtras().getString("gif_movie_path");
        // A local file path takes precedence; the remote stream URL is used only when the path
        // extra is empty or missing.
        if (!TextUtils.isEmpty(videoPath))
        {
            playLocalFile(videoPath);
        }
        else
        {
            playRemoteUrl(getIntent().getExtras().getString("gif_stream_url"));
        }

        // Audio runs on its own player, built only with a non-empty URL and a network connection;
        // otherwise audioPlayer stays null, and every later use checks for that.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("gif_audio_stream_url")) && IoUtils.AudioFeature.isNetworkConnected())
        {
            audioPlayer = new MediaPlayer();
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
            audioPlayer.setOnPreparedListener(new GifPlaybackPreparedListener(this));

            try
            {
                audioPlayer.reset();
                audioPlayer.setDataSource(this, Uri.parse(getIntent().getExtras().getString("gif_audio_stream_url")));
                audioPlayer.prepareAsync();
            }
            catch (IOException e)
            {
                // On IOException the failure is only logged and audioPlayer keeps its reference.
                AppLogger.getLogger().log(Level.SEVERE, e);
            }
        }
        playIcon = (ImageView) findViewById(R.id.play);
    }

    private void playLocalFile(String videoPath)
    {
        AppLogger.getLogger().info("GifChatFullScreenPlayingMode: Local path is " + videoPath);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(new File(videoPath));
            // The stream may be closed once setDataSource has returned, and the finally block
            // closes it on success and failure alike.
            videoPlayer.setDataSource(fis.getFD());
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(this),
                    "play_mode_start_video_loading_dialog");
        }
        catch (Exception e)
        {
            // Releasing and nulling the player on failure makes surfaceCreated return early, so
            // nothing is prepared or started.
            videoPlayer.release();
            videoPlayer = null;
            Toast.makeText(this, R.string.failed_to_play_video, Toast.LENGTH_LONG).show();
            AppLogger.getLogger().log(Level.SEVERE, e);
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                }
            }
        }
    }

    private void playRemoteUrl(String videoPath)
    {
        AppLogger.getLogger().info("GifChatFullScreenPlayingMode: Remote URL is " + videoPath);
        try
        {
            videoPlayer.setDataSource(videoPath);
        }
        catch (Exception e)
        {
            // Same handling as for a local file, but no toast is shown; only the loading dialog is
            // dismissed.
            videoPlayer.release();
            videoPlayer = null;
            UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "play_mode_start_video_loading_dialog");
            AppLogger.getLogger().log(Level.SEVERE, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Null when setting the data source failed, leaving nothing to prepare.
        if (videoPlayer == null)
        {
            return;
        }
        videoPlayer.setDisplay(holder);
        videoPlayer.setOnErrorListener(new PlaybackErrorListener(this));
        // Preparing only once the surface exists means the display is attached before onPrepared
        // starts playback.
        videoPlayer.prepareAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "play_mode_start_video_loading_dialog");
        if (maxDisplayDuration > 0)
        {
            progressIndicator.setVisibility(View.VISIBLE);
            // Loops needed to fill the display limit, rounded to the nearest whole number: a limit
            // of 6 on a 2000 ms clip gives round(6000 / 2000) = 3, while 0.4 gives round(0.2) = 0,
            // which is raised to 1 below.
            progressStep = (int) Math.round(maxDisplayDuration * 1000 / mp.getDuration());
            if (progressStep == 0)
            {
                progressStep = 1;
            }
            progressIndicator.setAngle(0);
            handler.sendEmptyMessageDelayed(7001, 200);
        }
        // The surface is sized from the prepared player's video dimensions before playback starts.
        resizeSurface(mp);
        mp.start();
    }

    public void finishPlayback()
    {
        finish();
        // finish only schedules destruction, so the players are released right away.
        // releasePlayers runs again from onDestroy, where its null checks make the second call do
        // nothing.
        releasePlayers();
    }

    private void startPlaybackThread()
    {
        int direction = getIntent().getIntExtra("gif_message_direction", -1);
        Checks.require(DebugFlags.enabled && direction != -1, "The direction should not be -1");
        // A thread starts only with a display limit and a "gif_message_direction" extra of 400;
        // the extra defaults to -1.
        if (maxDisplayDuration > 0 && direction == 400)
        {
            new Thread(new GifThreadMessageRunnable(this)).start();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_done)
        {
            finishPlayback();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        releasePlayers();
    }

    @Override
    public void onPause()
    {
        // Leaving the screen ends playback and the activity; startPlaybackThread runs afterwards,
        // with the players already released.
        finishPlayback();
        startPlaybackThread();
        super.onPause();
    }

    public void releasePlayers()
    {
        if (videoPlayer != null)
        {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (audioPlayer != null)
        {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void resizeSurface(MediaPlayer videoPlayer)
    {
        float videoRatio = (float) videoPlayer.getVideoWidth() / videoPlayer.getVideoHeight();
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = UIHelper.ScreenUtil.getDisplaySize(display);

        int width = displaySize.x;
        int height = displaySize.y;

        float displayRatio = (float) width / height;
        // Fits the video inside the display at its own aspect ratio. For a 640x480 video (ratio
        // 1.333) on a 1080x1920 display (ratio 0.5625), the video is wider, so the height becomes
        // 1080 / 1.333 = 810 and the width stays 1080.
        if (videoRatio > displayRatio)
        {
            height = (int) ((float) width / videoRatio);
        }
        else
        {
            width = (int) ((float) height * videoRatio);
        }
        surfaceHolder.setFixedSize(width, height);
        LayoutParams videoSurfaceParams = surfaceView.getLayoutParams();
        // Only the layout height is changed; the view's width stays as the layout defines it.
        videoSurfaceParams.height = height;
        surfaceView.requestLayout();
    }

    public void onRootViewClicked(final View v)
    {
        if (videoPlayer == null)
        {
            return;
        }
        // Tapping toggles playback only when no display limit applied (progressStep 0), so limited
        // playback cannot be paused this way.
        if (progressStep == 0)
        {
            // The icon follows the state before the toggle: it turns visible when playback is
            // about to pause and goes away when it is about to resume.
            playIcon.setVisibility(videoPlayer.isPlaying() ? View.VISIBLE : View.GONE);
            if (videoPlayer.isPlaying())
            {
                videoPlayer.pause();
                if (audioPlayer != null)
                {
                    audioPlayer.pause();
                }
            }
            else
            {
                videoPlayer.start();
                if (audioPlayer != null)
                {
                    audioPlayer.start();
                }
            }
        }
    }
}
