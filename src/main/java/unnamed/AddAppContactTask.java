/*
 * Adds a contact with a fixed given name, a fixed mobile number and a bundled photo to the device
 * address book, but only when no phone row with that exact number exists yet. The check is a query
 * on the contacts provider. Then an empty raw contact is inserted directly, and its name, phone
 * and photo data rows are added in one batch.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.logging.Level;

public final class AddAppContactTask implements Runnable
{
	@Override
	public void run()
	{
		ContentResolver cr = CoreApplication.getCoreInstance().getContentResolver();
		// Only rows whose stored number equals this literal text exactly match, so the same number
		// stored in another format counts as not found.
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Data.CONTACT_ID },
				Phone.NUMBER + "='+15555550100'", null, null);

		// Only whether any row exists matters, so the cursor is closed right after the first move,
		// before any insert.
		boolean found = c.moveToNext();
		c.close();

		if (!found)
		{
			Bitmap bitmap;

			BitmapDrawable bmd = (BitmapDrawable) CoreApplication.getCoreInstance().getResources().getDrawable(
					R.drawable.pinger_contact_photo);
			bitmap = bmd.getBitmap();

			final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			final ContentValues contentValues = new ContentValues();

			// The raw contact is inserted on its own, outside the batch, because every data row
			// below needs its new id.
			final Uri rawUri = CoreApplication.getCoreInstance().getContentResolver().insert(RawContacts.CONTENT_URI, contentValues);
			// The id is the last path segment of the returned URI, e.g. a path ending in /42 gives
			// 42.
			final int rawContactId = Integer.parseInt(rawUri.getPath().substring(rawUri.getPath().lastIndexOf("/") + 1));

			// Name
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, "Acme")
					.build());

			// Phone Number
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, "+15555550100")
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());

			// Photo
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, UIHelper.BitmapUtil.toJpegBytes(bitmap))
					.build());

			// Apply batch...
			try
			{
				// All three data rows go in one batch. If it throws, the exception is only logged,
				// and the raw contact inserted above stays without these rows.
				CoreApplication.getCoreInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			}
			catch (Exception e)
			{
				AppLogger.getLogger().log(Level.SEVERE, "error adding acme number to address book: " + e);
			}
		}
	}
}
