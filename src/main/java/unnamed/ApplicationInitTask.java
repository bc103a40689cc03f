/*
 * An AsyncTask that keeps the application and hands its background work to runInBackground, which
 * here does nothing and returns null.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.core.app.CoreApplication;

public class ApplicationInitTask extends AsyncTask<Void, Void, Void>
{
	final CoreApplication application;


	public ApplicationInitTask(CoreApplication application)
	{
		this.application = application;
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		return runInBackground(voids);
	}

	protected Void runInBackground(Void... voids)
	{
		return null;
	}
}
