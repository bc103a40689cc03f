/*
 * Runs ContactRepository.addContacts, or deleteContacts when isUpdate is set, on the AsyncTask
 * background thread, and posts event 11701 on success. Afterwards, on the UI thread, it shows a
 * centered toast only for a successful add.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import java.util.Arrays;

public class AddContactsTask extends AsyncTask<MangoContact, Integer, Boolean>
{

	private boolean isUpdate;

	@Override protected Boolean doInBackground(MangoContact... topics)
	{
		return addContacts(topics);
	}

	@Override protected void onPostExecute(Boolean success)
	{
		showAddedToast(success);
	}

	public AddContactsTask(boolean isUpdate)
	{
		this.isUpdate = isUpdate;
	}

	protected Boolean addContacts(MangoContact... contacts)
	{
		boolean success = false;
		// isUpdate selects deleteContacts, and the returned flag becomes the Boolean handed to
		// onPostExecute.
		if (isUpdate)
		{
			success = ContactRepository.deleteContacts(Arrays.asList(contacts));
		}
		else
		{
			success = ContactRepository.addContacts(Arrays.asList(contacts));
		}
		if (success)
		{
			EventBus.getInstance().post(11701);
		}
		return success;
	}

	protected void showAddedToast(Boolean success)
	{
		super.onPostExecute(success);

		Context context = null;

        try
        {
            // The application context is fetched by reflection from the application singleton. Any
            // reflection failure is rethrown unchanged through sneakyThrow, so it surfaces on the
            // UI thread.
            Class appClzz = Class.forName("com.galvidex.mango.app.MangoApplication");
            Object appInstance = appClzz.getMethod("getInstance").invoke(null);
            context = (Context)Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getApplicationContext").invoke(appInstance);
        }
        catch (Exception e)
        {
            throw sneakyThrow(e);
        }

		// Updates never show the toast, even when they succeed.
		if (success && !isUpdate)
		{
			UIHelper.ToastHelper.showCenteredToast(context, context.getResources().getString(R.string.pop_contact_added), Toast.LENGTH_SHORT);
		}

	}

	// Rethrows the given exception unchanged, without wrapping checked ones
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T)throwable;
	}
}
