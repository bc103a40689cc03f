/*
 * Click handler that opens the addressing screen's avatar bubble for one fixed name and address.
 * It passes the clicked view through to showAvatarBubbleFor, and can be clicked any number of
 * times.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;

public class AddressingClickListener implements View.OnClickListener {
    final UnifiedMangoAddressingScreen screen;
    final String name;
    final String address;

    public AddressingClickListener(UnifiedMangoAddressingScreen screen, String name, String address)
    {
        this.screen = screen;
        this.name = name;
        this.address = address;
    }

    @Override
    public void onClick(View popupWindow)
    {
        UnifiedMangoAddressingScreen.showAvatarBubbleFor(screen, name, address, popupWindow);
    }
}
