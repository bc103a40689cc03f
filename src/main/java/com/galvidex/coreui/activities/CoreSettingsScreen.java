/*
 * Shows the settings screen as a vertical stack of section views. getViewsToAdd creates the
 * sections and stores them in fields that later callbacks update. The text-tone row and the
 * account row are refreshed when events 4010 and 2001 arrive, after onCreate registers for them.
 * Actions that need an account first check the login state. A logged-out user is sent to the
 * splash flow with this screen as listener, and the screen finishes once authorization succeeds.
 * Picking a text tone goes through a separate screen, and the result is saved only when the choice
 * differs from the current tone.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.InviteActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.SettingsAccountInfoLayout;
import com.galvidex.coreui.view.SettingsHeaderLayout;
import com.galvidex.coreui.view.SettingsHelpLayout;
import com.galvidex.coreui.view.SettingsInviteLayout;
import com.galvidex.coreui.view.SettingsNotificationsLayout;
import com.galvidex.coreui.view.SettingsPopUpsLayout;
import com.galvidex.coreui.view.SettingsTextToneLayout;
import com.galvidex.coreui.view.SettingsViewLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AuthorizationManager;
import unnamed.CoreService;
import unnamed.EventBus;
import unnamed.RingtoneItem;
import unnamed.SettingsStore;
import unnamed.StartAuthenticationListener;
import unnamed.TextToneManager;

public class CoreSettingsScreen extends InviteActivity implements
        StartAuthenticationListener, SettingsNotificationsLayout.SwitchListener, SettingsInviteLayout.InviteListener, SettingsTextToneLayout.TextToneClickListener, SettingsHeaderLayout.InformationDialogListener, AuthorizationManager.AuthorizationListener {

    /**
     * Matches the text-tone screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_TEXT_TONE = 100;
    /**
     * Fragment tag under which the application info dialog is shown.
     */
    private static final String TAG_DIALOG_APP_INFO = "tag_dialog_app_info";

    private LinearLayout contentLayout;
    private SettingsInviteLayout inviteView;
    /**
     * Set by getViewsToAdd. refreshTextToneView depends on it, so an override of getViewsToAdd
     * must still create this view.
     */
    protected SettingsTextToneLayout textToneLayout;
    protected SettingsAccountInfoLayout accountInfoLayout;
    protected SettingsNotificationsLayout notificationsLayout;
    protected SettingsPopUpsLayout popUpsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_screen_layout);

        contentLayout = (LinearLayout) findViewById(R.id.settings_layout);

        // The list order is the on-screen order, from top to bottom.
        for (SettingsViewLayout view : getViewsToAdd()) {
            contentLayout.addView(view);
        }

        // Must run after the sections are added, because it writes into textToneLayout.
        refreshTextToneView();
        EventBus.getInstance().register(4010, this);
        EventBus.getInstance().register(2001, this);
    }

    /**
     * Besides building the list, this fills the section fields that the event handlers and refresh
     * methods use afterwards.
     */
    protected List<SettingsViewLayout> getViewsToAdd() {
        List<SettingsViewLayout> layouts = new ArrayList<SettingsViewLayout>();

        SettingsHeaderLayout headerLayout = new SettingsHeaderLayout(this);
        headerLayout.setInformationDialogListener(this);
        layouts.add(headerLayout);

        accountInfoLayout = new SettingsAccountInfoLayout(this);
        accountInfoLayout.setStartAuthenticationListener(this);

        // A logged-out user gets no identifier here. The row is filled later by
        // updateAccountInfoLayout when event 2001 arrives.
        if (CoreService.getInstance().isUserLoggedIn()) {
            updateAccountInfoLayout();
        }

        layouts.add(accountInfoLayout);
        textToneLayout = new SettingsTextToneLayout(this);
        layouts.add(textToneLayout);
        notificationsLayout = new SettingsNotificationsLayout(this, this);
        layouts.add(notificationsLayout);
        popUpsLayout = new SettingsPopUpsLayout(this, this);
        layouts.add(popUpsLayout);
        inviteView = new SettingsInviteLayout(this, this);
        inviteView.setTextOnInvite(getTextOnInviteView());
        layouts.add(inviteView);
        layouts.add(new SettingsHelpLayout(this));

        return layouts;
    }

    /**
     * Shows the application's current user identifier in the account row.
     */
    protected void updateAccountInfoLayout() {
        PingerApplication app = PingerApplication.getInstance();
        accountInfoLayout.setValue(app.getUserIdentifier());
    }

    protected String getTextOnInviteView() {
        return getString(R.string.invite_friends);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        setActionBarTitle(getString(R.string.settings));
    }

    @Override
    protected boolean shouldGoToSecret() {
        return true;
    }

    @Override
    public void onTextToneClickListener(View v) {
        // Only a logged-in user can open the tone picker. Anyone else is routed to authentication
        // first.
        if (CoreService.getInstance().isUserLoggedIn()) {
            Intent textToneIntent = new Intent(this, TextToneScreen.class);
            startActivityForResult(textToneIntent, REQUEST_CODE_TEXT_TONE);
        } else {
            UIHelper.SplashNavigator.launchWithListener(this, this);
        }
    }

    @Override
    public boolean onSuccessMessage(Message m) {
        // Handles the two events registered in onCreate. Each returns true to mark the message as
        // handled, and all other messages go to the parent class.
        switch (m.what) {
            case 4010:
                refreshTextToneView();
                return true;
            case 2001:
                updateAccountInfoLayout();
                return true;
            default:
                return super.onSuccessMessage(m);
        }
    }

    private void refreshTextToneView() {
        // Its return value is discarded. It is called before the tone lookup below.
        TextToneManager.getInstance().getTones(getApplicationContext());
        String tonePath = PingerApplication.getInstance().getAppletConfig().getTextTonePath();
        // findToneByPath matches the stored path, and getToneOrDefault supplies a fallback tone
        // when no stored tone matches.
        textToneLayout.setTone(TextToneManager.getInstance().getToneOrDefault(TextToneManager.getInstance().findToneByPath(tonePath)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code leaves the saved tone unchanged.
        if (requestCode == REQUEST_CODE_TEXT_TONE && resultCode == RESULT_OK) {
            String toneUri = data.getStringExtra("keyTextTonePath");

            // Compared against the tone currently in effect, including the default fallback, so
            // choosing the current tone again writes nothing.
            if (!toneUri.equals(TextToneManager.getInstance().getToneOrDefault(TextToneManager.getInstance().findToneByPath(PingerApplication.getInstance().getAppletConfig().getTextTonePath())).getPath())) {
                RingtoneItem newSelected = TextToneManager.getInstance().findToneByPath(toneUri);
                TextToneManager.getInstance().saveTone(newSelected);
            }
        }
    }

    @Override
    public void onInviteButtonClicked() {
        // The event is logged before the login check, so logged-out taps are counted too.
        AnalyticsManager.getInstance().logFlurryEvent("Settings>Invite");

        if (CoreService.getInstance().isUserLoggedIn()) {
            onInviteSelected();
        } else {
            UIHelper.SplashNavigator.launchWithListener(this, this);
        }
    }

    @Override
    public void onSwitchClicked() {
        // A logged-in user's tap does nothing here. Only a logged-out user is sent to
        // authentication.
        if (!CoreService.getInstance().isUserLoggedIn()) {
            UIHelper.SplashNavigator.launchWithListener(this, this);
        }
    }

    @Override
    public void startAuthentication() {
        UIHelper.SplashNavigator.launchWithListener(this, this);
    }

    @Override
    public void onAuthorizationCancelled() {
        // no-op
    }

    @Override
    public void onAuthorizationSuccessful() {
        // Closing the screen after login returns the user to the screen underneath.
        finish();
    }

    @Override
    public void showInformationDialog() {
        String buildNumber = CoreApplication.getCoreInstance().getBuildConfig().getTag();
        int coreNumber = 76;
        // Counts as enabled whenever any registration id is stored.
        boolean isGcmEnabled = SettingsStore.getInstance().getC2dmRegistrationId() != null;

        final String DELIMITER = "\n";
        // Builds four lines, for example "Build nr: X", "Core nr: 76", "Server: <host>" and "GCM
        // Enabled: true". Only the last line has no trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append("Build nr: ").append(buildNumber).append(DELIMITER);
        sb.append("Core nr: ").append(coreNumber).append(DELIMITER);
        sb.append("Server: ").append(SettingsStore.getInstance().getApiHost()).append(DELIMITER);
        sb.append("GCM Enabled: ").append(isGcmEnabled);

        UIHelper.Dialog.showDialog(
                getSupportFragmentManager(),
                UIHelper.Dialog.createMessageDialog(sb.toString(), "Application info"),
                TAG_DIALOG_APP_INFO);
    }
}
