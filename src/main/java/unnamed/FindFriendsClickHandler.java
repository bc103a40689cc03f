package unnamed;

import android.view.View;

import com.galvidex.mango.views.settings.SettingsFindFriendsLayout;

/**
 * Click on the settings row SettingsFindFriendsLayout: tells the screen, which is the row's context and must
 * implement SettingsFindFriendsLayout.FindFriendsClickListener.
 */
public class FindFriendsClickHandler implements View.OnClickListener {
    final SettingsFindFriendsLayout layout;

    public FindFriendsClickHandler(SettingsFindFriendsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ((SettingsFindFriendsLayout.FindFriendsClickListener) layout.getContext()).onFindFriendClick();
    }
}
