/*
 * Looks up an address-book contact id for one phone number in the background: the number is
 * normalized, put into E.164 form with the profile's country code and passed to
 * DbQueries.findLongByQuery. The answer arrives on the main thread in onPostExecute, which records
 * it under lock and notifies the listener. Callers check isFinderReady before isInAddressBook and
 * getContactId.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.logging.Level;

public class ContactIdFinderTask extends AsyncTask<Void, Void, Long>{

	public interface FinderListener {
		void onFinderReady();
	}
	
	private FinderListener finderListener;

	private String phoneNumber;
	private long contactId;
	private Object lock;

	/**
	 * Null until the lookup completes, then true or false; it doubles as the readiness flag.
	 */
	private Boolean inAddressBook;

	public ContactIdFinderTask(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		this.lock = new Object();
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "Phone number is null !");

		phoneNumber = IoUtils.AvatarLoader.normalize(phoneNumber, false);
		phoneNumber = IoUtils.AvatarLoader.toE164(ProfileManager.getInstance().getProfile().getCountryCode(), phoneNumber);

		return DbQueries.findLongByQuery(phoneNumber);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		updateResult(result);
	}
	
	private void updateResult(Long result) {
		synchronized (lock) {
			inAddressBook = result != null;
			// A missing result is stored as -1.
			contactId = result != null ? result : -1;
			AppLogger.getLogger().log(Level.INFO, "ContactIdFinderTask: finder ready: inNab = " + inAddressBook + ", contactId = " + contactId);

			if (null != finderListener) {
				// The listener is called while the lock is held, and only if it was set before the
				// lookup finished.
				finderListener.onFinderReady();
			}
		}
	}
	
	public boolean isFinderReady() {
		synchronized(lock) {
			return (inAddressBook != null); //if inAddressBook is null then we haven't finished finding contact
		}
	}
	
	public boolean isInAddressBook() {
		synchronized(lock) {
			Assertions.check(DebugFlags.enabled && inAddressBook != null, "check if finder is ready first!");
			return inAddressBook;
		}
	}
	
	public long getContactId() {
		synchronized(lock) {
			// Calling isInAddressBook while already holding lock works because Java monitors are
			// reentrant.
			Assertions.check(DebugFlags.enabled && isInAddressBook(), "the address is not found in NAB! Check first!");
			return contactId;
		}
	}

	public void setFinderListener(FinderListener finderListener) {
		this.finderListener = finderListener;
	}
}
