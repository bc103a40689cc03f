/*
 * Process-wide singleton that registers a receiver for incoming SMS on the application instance
 * and passes any message whose first word is a four-digit number to the current SmsCodeListener.
 * register and unregister are expected to be paired. Both run under one lock, and unregister also
 * drops the listener.
 */
package unnamed;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.core.receivers.SMSReceivedBroadcastReceiver;

import java.util.logging.Level;

public class SmsRegistrationManager  implements SMSReceivedBroadcastReceiver.SmsListener {

	private static SmsRegistrationManager instance;
	private SMSReceivedBroadcastReceiver receiver;
	private boolean registered;
	private SmsCodeListener listener;

	/**
	 * This lock guards registered and listener in register and unregister; onSmsReceived reads
	 * listener without it.
	 */
	private Object lock = new Object();

	private SmsRegistrationManager() {
		super();

		receiver = new SMSReceivedBroadcastReceiver();
		receiver.setListener(this);
	}

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public synchronized static SmsRegistrationManager getInstance() {
		if (instance == null) {
			instance = new SmsRegistrationManager();
		}
		return instance;
	}

	public void register(SmsCodeListener listener) {
		synchronized (lock) {
			Assertions.check(DebugFlags.enabled && !registered, "receiver is already registered, not allowed!");

			this.listener = listener;

			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			CoreApplication.getCoreInstance().registerReceiver(receiver, filter);
			this.registered = true;

			AppLogger.getLogger().log(Level.INFO, "SmsRegistrationManager: registering the receiver");
		}
	}

	public void unregister() {
		synchronized (lock) {
			if (this.registered) {
				CoreApplication.getCoreInstance().unregisterReceiver(receiver);
				AppLogger.getLogger().log(Level.INFO, "SmsRegistrationManager: unregistering receiver");
			} else {
				AppLogger.getLogger().log(Level.INFO,
						"SmsRegistrationManager: receiver is already registered. Doing nothing");
			}
			// The state is reset even when nothing was registered, so calling unregister twice is
			// harmless.
			this.registered = false;
			this.listener = null;
		}
	}

	@Override
	public void onSmsReceived(String number, String msg) {

		if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(number)) {

			// The message is split on single spaces and only the first word is checked. For
			// example, "1234 is your code" yields "1234", while a message that starts with a space
			// yields an empty first word and is rejected.
			String[] words = TextUtils.split(msg, " ");

			// we fail right away
			if (words.length <= 0) {
				return;
			} else {
				String code = words[0];

				if (isValidCode(code)) {

					Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(code),
							"Code should not be empty. First word is wrong: " + msg);

					AppLogger.getLogger().log(Level.INFO, "SmsRegistrationManager: Code detected: " + code);

					listener.onCodeReceived(code);

				} else {
					AppLogger.getLogger().log(Level.INFO, "SmsRegistrationManager: Invalid Code detected: " + code);
				}
			}
		}
	}

	/**
	 * The code must parse as an int and be exactly four characters long. "0042" passes; "12345"
	 * fails on length; "12a4" throws NumberFormatException and returns false. A leading sign
	 * counts toward the length, so "-123" passes.
	 */
	private static boolean isValidCode(String code) {

		try {
			Integer.parseInt(code);
			return code.length() == 4;
		} catch (NumberFormatException e) {
			//ignore
		}

		return false;
	}

	public static interface SmsCodeListener {

		public abstract void onCodeReceived(String code);
	}

}
