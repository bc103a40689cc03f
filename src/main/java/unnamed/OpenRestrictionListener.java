/*
 * Opens RestrictionWSActivity on a click, using the support screen passed in at construction both
 * as the intent's context and as the activity that starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvidex.background.activities.RestrictionWSActivity;
import com.galvidex.coreui.activities.support.OtherSupportScreen;

public class OpenRestrictionListener implements View.OnClickListener{
	
	final OtherSupportScreen activity;
	
	public OpenRestrictionListener(OtherSupportScreen activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RestrictionWSActivity.class);
		activity.startActivity(intent);
	}


}
