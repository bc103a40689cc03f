package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.views.ContactHeaderLayout;

public class ContactHeaderClickListener implements View.OnClickListener {

	final ContactHeaderLayout layout;

	public ContactHeaderClickListener(ContactHeaderLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Starts the account info screen the applet config names, from the header layout's context.
		layout.getContext().startActivity(
		    new Intent(layout.getContext(),
		        PingerApplication.getInstance().getAppletConfig().getAccountInfoScreen()));
	}
}
