/*
 * Reads the device owner's contacts profile on a background thread and splits a name into parts;
 * onPostExecute stores the first part as a found first name and, when there are exactly two parts,
 * stores the second as a last name.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;

final class ProfileNameDetector extends AsyncTask<Void, Void, String[]> {

	@Override
	protected String[] doInBackground(Void... params) {
		final String KEY_DISPLAY_NAME = "display_name";
		final String KEY_DISPLAY_NAME_ALT = "display_name_alt";

		Cursor cursor = null;
		try {
			String[] projection = new String[]{
					KEY_DISPLAY_NAME,
					KEY_DISPLAY_NAME_ALT,
					KEY_DISPLAY_NAME
			};
			cursor = CoreApplication.getCoreInstance().getApplicationContext().getContentResolver()
					.query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
			// A null cursor or an empty profile yields null, so nothing is stored.
			if (cursor == null) {
				return null;
			}
			int indexPhName = cursor.getColumnIndex(KEY_DISPLAY_NAME);
			int indexDispNameAlt = cursor.getColumnIndex(KEY_DISPLAY_NAME_ALT);
			int indexDispName = cursor.getColumnIndex(KEY_DISPLAY_NAME);
			if (!cursor.moveToFirst()) {
				return null;
			}
			String dispName = cursor.getString(indexDispName);
			if (!TextUtils.isEmpty(dispName)) {
				// Splits on single spaces: 'Ann Lee Smith' gives three parts, so no last name is
				// stored.
				String[] names = dispName.split(" ");
				return names;
			}
			String phName = cursor.getString(indexPhName);
			if (!TextUtils.isEmpty(phName)) {
				String[] names = phName.split(" ");
				return names;
			}
			String phNameAlt = cursor.getString(indexDispNameAlt);
			if (TextUtils.isEmpty(phNameAlt)) {
				return null;
			}

			if (phNameAlt.contains(",")) {
				// A comma means 'Last, First' order, which is swapped: 'Smith, Ann' gives {Ann,
				// Smith}; the limit of 2 keeps later commas in the first-name part.
				String[] names = phNameAlt.split(",", 2);
				return new String[]{names[1].trim(), names[0].trim()};
			}
			String[] names = phNameAlt.split(" ");
			return names;
		} finally {
			// Runs on every path, including the early returns.
			IoUtils.DbUtils.close(cursor);
		}
	}

	@Override
	protected void onPostExecute(String[] names) {
		if (names != null && names.length > 0) {
			String firstName = names[0].trim();
			AppLogger.getLogger().info(
					"Authorization: tryToDetectNames(): first name = " + firstName);
			if (!TextUtils.isEmpty(firstName) && firstName.startsWith("+")) {
				// replace removes every plus, not just the leading one, before the email and
				// digits checks.
				firstName = firstName.replace("+", "");
			}
			if(!TextUtils.isEmpty(firstName)
					&& !UIHelper.EmailValidator.isValidEmail(firstName)
					&& !UIHelper.DigitsValidator.isAllDigits(firstName)){
				AppSettings.WlcSettings.setFoundFirstName(firstName);
			}
			if (names.length == 2) {
				// Unlike the first name, the last name is only checked for emptiness.
				String lastName = names[1].trim();
				AppLogger.getLogger().info("Authorization: tryToDetectNames(): last name = "
						+ lastName);
				if (!TextUtils.isEmpty(lastName)) {
					AppSettings.WlcSettings.setFoundLastName(lastName);
				}
			}
		}
	}

}
