/*
 * Fetches a bsmURL from the ad server at most about once an hour and stores it in MangoSettings
 * along with when it arrived. requestAdInfo starts an AdServerConnectRequest with this object as
 * its callback. onRequestCompleted, which is also registered on the EventBus for 11906, saves the
 * result and clears adRequest.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLibManager implements RequestCallback
{
	private AdServerConnectRequest adRequest;

	public AdLibManager()
	{
		EventBus.getInstance().register(11906, this);
	}

	public void requestAdInfo()
	{
		// True only when more than 3600000 ms has passed since the stored connect time, so a
		// stored time exactly 3,600,000 ms old still gives false.
		boolean canCallAdServer =
			System.currentTimeMillis() - MangoSettings.AdlibSettings.getAdserverConnectTime() > 3600000L;
		AppLogger.getLogger()
			.info("AdLibManager: requestAdLibInfo(): specific time elapsed to call AdServer Connect: " + canCallAdServer);

		if (canCallAdServer && (adRequest == null || !adRequest.isInProgress()))
		{
			adRequest = new AdServerConnectRequest();

			adRequest.execute(this);
		}
	}

	@Override public void onRequestCompleted(AbstractRequest request, Message message)
	{
		switch (message.what)
		{
			case 11906:

				if (!MessageUtils.isError(message))
				{
					AppLogger.getLogger().info("AdLibManager: AdServer Connect successful");

					JSONObject resultObj = (JSONObject)message.obj;

					if (!TextUtils.isEmpty(resultObj.optString("bsmURL")))
					{
						try
						{
							MangoSettings.AdlibSettings.setAdserverConnectBsmUrl(resultObj.getString("bsmURL"));
							MangoSettings.AdlibSettings.setAdserverConnectTime(System.currentTimeMillis());

							AppLogger.getLogger().info("AdLibManager: bsmURL was updated");
						}
						catch (JSONException e)
						{
							AppLogger.getLogger().log(Level.SEVERE, e);
						}
					}
				}

				// Cleared on both success and error. Only a non-empty bsmURL updates the stored
				// time, so an error or empty result lets the next requestAdInfo call retry at
				// once.
				adRequest = null;

				break;
		}
	}
}
