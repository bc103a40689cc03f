package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Plays notification tones from the app's assets through one shared MediaPlayer. The single-thread
 * executor runs tones one after another, and the lock guards the player against stopTone.
 */
public class TonePlayer
{

	/**
	 * This singleton instance
	 */
	private static TonePlayer instance;

	/**
	 * The {@link Executor} instance
	 */
	private Executor executor = Executors.newFixedThreadPool(1);

	/**
	 * The object used for the synchronization
	 */
	private Object lock = new Object();

	/**
	 * The {@link MediaPlayer} instance
	 */
	private MediaPlayer mediaPlayer;

	private TonePlayer()
	{
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static TonePlayer getInstance()
	{
		if (instance == null)
		{
			instance = new TonePlayer();
		}

		return instance;
	}

	/**
	 * Vibration defaults to on.
	 */
	public void playTextTone(RingtoneItem toneToPlay,
			boolean playTone)
	{
		playTextToneAsync(toneToPlay, playTone, false, true);
	}

	public void playTextTone(RingtoneItem toneToPlay,
			boolean playTone, boolean playVibration)
	{
		playTextToneAsync(toneToPlay, playTone, false, playVibration);
	}

	/**
	 * Plays a text tone asynchronously if the app is in the background, in-app tones are allowed or playing is
	 * forced.
	 * 
	 * @param toneToPlay
	 * @param playTone
	 * @param forcePlaying
	 *            plays the tone even if in-app tones are not allowed
	 * @param playVibration
	 */
	public void playTextToneAsync(RingtoneItem toneToPlay,
			boolean playTone, boolean forcePlaying, boolean playVibration)
	{
		// check if the in-app tone is allowed to play.
		boolean result = CoreApplication.getCoreInstance().getNotificationsConfigurator().isEnabled();
		boolean inBackground = CoreApplication.getCoreInstance().isApplicationInBackground();

		AppLogger.getLogger().info("TonePlayerManager: playTextToneAsync(): playing in-app sound tone is allowed: " + result);

		if (inBackground || result || forcePlaying)
		{
			Checks.require(DebugFlags.enabled && toneToPlay != null,
					"The text tone should not be null");

			Context context = PingerApplication.getInstance().getApplicationContext();
			executor.execute(new TonePlaybackTask(context, toneToPlay, playTone, playVibration));
		}
	}

	class TonePlaybackTask implements Runnable, AudioManager.OnAudioFocusChangeListener
	{

		private Context context;

		private RingtoneItem tone;

		private boolean looping;

		private boolean vibrate;

		/**
		 * The playTone argument arrives here as playOnce and is stored in looping. When true,
		 * run() takes the vibrate and audio-focus path; when false, the tone just plays.
		 */
		private TonePlaybackTask(Context context, RingtoneItem tone, boolean playOnce, boolean playVibration)
		{
			this.context = context;
			this.tone = tone;
			this.looping = playOnce;
			this.vibrate = playVibration;
		}

		@Override
		public void run()
		{
			if (looping)
			{
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

				// True only when the ringer mode is vibrate.
				boolean isRinging = am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
				if (isRinging && vibrate)
				{
					// Get instance of Vibrator from current Context
					// Start with a one second buzz
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// One-second vibration.
					v.vibrate(1000);
				}

				int requestAudioFocus = am.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

				if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
					playFromAssets(tone, context);

					// The player is polled once a second; the lock is held only for each check,
					// so stopTone can end the tone. The next task waits until it ends.
					while (true)
					{
						synchronized (lock)
						{
							if (!mediaPlayer.isPlaying())
							{
								break;
							}
						}

						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							AppLogger.getLogger().log(Level.SEVERE, e);
						}
					}

					am.abandonAudioFocus(this);
				}
			}
			else
			{
				playFromAssets(tone, context);
			}

		}

		/**
		 * The player is stopped and reset before each load, because setDataSource requires the
		 * idle state. The offset and length select the asset inside the package. An IOException
		 * only logs, and that tone is skipped.
		 */
		private void playFromAssets(RingtoneItem item, Context context)
		{
			AssetFileDescriptor afd = null;

			try
			{
				afd = context.getAssets().openFd(RingtoneItem.getMp3FileName(item.getPath()));

				synchronized (lock)
				{
					if (mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}

					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			}
			catch (IOException e)
			{
				AppLogger.getLogger().log(Level.WARNING, e);
			}
			finally
			{
				if (afd != null)
				{
					try
					{
						afd.close();
					}
					catch (java.io.IOException e)
					{
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public void onAudioFocusChange(int focusChange)
		{
			// Focus changes are not handled.
		}

	}

	/**
	 * Stops only a tone that is playing. The lock keeps this from interleaving with a tone being
	 * loaded.
	 */
	public void stopTone()
	{
		synchronized (lock)
		{
			if (mediaPlayer != null && mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
		}
	}
}
