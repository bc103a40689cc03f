/*
 * Finds the first phone row whose number equals a fixed number exactly. If one exists, it deletes
 * every data row of that row's raw contact. The cursor is closed in both cases.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.galvidex.core.app.CoreApplication;

public final class RemoveAppContactTask implements Runnable
{

	@Override
	public void run()
	{
		ContentResolver cr = CoreApplication.getCoreInstance().getContentResolver();
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Phone.NUMBER + "='+15555550100'", null, null);

		// Only the first match is handled, so other raw contacts with the same number are left as
		// they are.
		if (c.moveToNext())
		{
			int id = c.getInt(0);
			cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=" + id, null);
		}
		
		IoUtils.DbUtils.close(c);
	}

}
