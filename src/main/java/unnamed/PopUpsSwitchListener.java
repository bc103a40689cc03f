/*
 * Passes a pop-ups switch toggle to its layout's setPopUpsEnabled, then forwards the new state to
 * the layout's notification-popups listener when one is set.
 */
package unnamed;

import android.widget.CompoundButton;

import com.galvidex.coreui.view.SettingsPopUpsLayout;

public class PopUpsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsPopUpsLayout layout;

	public PopUpsSwitchListener(SettingsPopUpsLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		layout.setPopUpsEnabled(isChecked);
		
		// With no listener set, only the layout is updated.
		if (SettingsPopUpsLayout.getNotificationPopupsListener(layout) != null) {
			SettingsPopUpsLayout.getNotificationPopupsListener(layout).onNotificationPopupsClicked(isChecked);
		}
	}
	
}
