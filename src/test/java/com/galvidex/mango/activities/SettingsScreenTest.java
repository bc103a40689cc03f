/*
 * Drives the settings activity under Robolectric the way a user would: it taps rows and switches,
 * then checks the stored notification settings and the activities the screen starts. Each test
 * starts the foreground app with a signed-in user in startApp and tears it down in stopApp. open
 * builds the screen, and rowOf and switchOf find a row by its exact view class inside the settings
 * layout. Tests that show dialogs or deliver results idle the main looper afterwards, because
 * those steps are posted rather than run at once. The logout test chains two activities, building
 * the account screen from the intent that the header tap started.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.coreui.activities.CoreSettingsScreen;
import com.galvidex.coreui.activities.TextToneScreen;

import com.galvidex.mango.start.ForegroundApp;
import com.galvidex.mango.views.ContactHeaderLayout;
import com.galvidex.mango.views.settings.MangoSettingsInAppSoundsLayout;
import com.galvidex.mango.views.settings.MangoSettingsNotificationPrivacyLayout;
import com.galvidex.mango.views.settings.MangoSettingsPopUpsLayout;
import com.galvidex.mango.views.settings.MangoSettingsTextToneLayout;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSettings.NotificationSettings;
import unnamed.ConversationDatabase;
import unnamed.LoginMode;
import unnamed.ProfileManager;
import unnamed.RingtoneItem;
import unnamed.TextToneManager;

/**
 * The settings screen's switch rows, tapped as a user would: each stores the setting the app
 * reads back (in-app sounds for the search sounds, privacy for notification texts), and privacy
 * and pop-ups turn each other off; the text tone row shows the tone picked in the picker; the
 * header opens account info, whose logout leaves no conversation behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsScreenTest {

    /**
     * Set by open, which each test calls itself, some only after storing settings, so the screen
     * reads those stored values when it is built.
     */
    private SettingsScreen screen;

    @Before
    public void startApp() {
        ForegroundApp.start();
        // A signed-in user: signed-out taps go to the login flow instead.
        ProfileManager.getInstance().setCredentials("pin", "user", true);
        ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
    }

    @After
    public void stopApp() {
        // Clears the tone manager's static instance so that a tone added to its list in one test
        // does not show up in the next test's picker.
        ReflectionHelpers.setStaticField(TextToneManager.class, "instance", null);
        ForegroundApp.stop();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so its views are inflated and
        // bound before any lookup.
        screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
    }

    private View rowOf(Class<?> rowClass) {
        // Only direct children of the settings layout are searched, and classes are compared
        // exactly, so a subclass of the wanted row type would not match.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.settings_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getClass() == rowClass) {
                return row;
            }
        }
        // Fails the test with the row's class name when no child matches, rather than returning
        // null.
        throw new AssertionError("no row " + rowClass.getSimpleName());
    }

    private CompoundButton switchOf(Class<?> rowClass) {
        // The switch id is looked up inside the matched row, so rows that share that id cannot be
        // confused.
        return (CompoundButton) rowOf(rowClass).findViewById(R.id.settings_switch);
    }

    private Intent tapHeader() {
        open();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity takes it from that record.
        rowOf(ContactHeaderLayout.class).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tappingTheHeaderOpensAccountInfo() {
        assertEquals(AccountInfoScreen.class.getName(), tapHeader().getComponent().getClassName());
    }

    @Test
    public void logoutLeavesNoConversationBehind() {
        // Runs async tasks inline on the calling thread, so the logout work completes during the
        // looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Seeds one conversation so that the final lookup on the same address can show it was
        // removed.
        ConversationDatabase.getInstance().acquire().getOrCreateThreadForAddress("5551234", 11, "Ann", null, null);
        // The account screen is built from the intent the header tap started, so any extras the
        // settings screen put on it reach it.
        AccountInfoScreen info = Robolectric.buildActivity(AccountInfoScreen.class, tapHeader()).setup().get();
        info.findViewById(R.id.account_info_logout_button).performClick();
        // The logout click shows its confirmation through a fragment transaction; idling the main
        // looper commits it, so findFragmentByTag can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("logout_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted logout work run before the database is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // NOT_FOUND_ID is what getThreadIdByAddress returns when no thread exists for the address.
        assertEquals(ConversationDatabase.NOT_FOUND_ID, ConversationDatabase.getInstance().acquire().getThreadIdByAddress("5551234"));
    }

    /** No tone sounds ship beside the default "pop": the picker's list gets a second tone. */
    @Test
    public void aTonePickedInThePickerShowsOnTheRow() {
        // The name set here is the text the row is expected to show once this tone is picked.
        RingtoneItem chime = new RingtoneItem();
        chime.setPath("tones/chime.mp3");
        chime.setName("chime");
        // Added to the manager's list before the screen opens, so the picker built later lists it
        // at position 1, after the default tone.
        TextToneManager.getInstance().getTones(RuntimeEnvironment.getApplication()).add(chime);
        open();
        View toneRow = rowOf(MangoSettingsTextToneLayout.class);
        TextView shown = (TextView) toneRow.findViewById(R.id.settings_row_text_right);
        assertEquals("pop", shown.getText().toString());

        toneRow.performClick();
        // The row starts the picker for a result; the recorded request keeps the intent so that
        // the result can be routed back to it.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(TextToneScreen.class, started.intent).setup().get();
        ListView tones = (ListView) picker.findViewById(R.id.text_tone_list);
        // Position 1 is the added tone; the view can be null because only the position and id are
        // used to select it.
        tones.performItemClick(null, 1, 1);
        picker.findViewById(R.id.text_tone_button_confirm).performClick();
        // Hands the picker's result code and data to the settings screen as if the picker had
        // finished, which triggers the screen's result handling.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The row text is only updated after the delivered result has been processed on the
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("chime", shown.getText().toString());
    }

    @Test
    public void inAppSoundsSwitchStoresTheSetting() {
        open();
        CompoundButton sounds = switchOf(MangoSettingsInAppSoundsLayout.class);
        // In-app sounds start on, so the first click turns them off and the second turns them back
        // on.
        assertTrue("starts from the stored default", sounds.isChecked());

        // performClick toggles the switch and runs its listener, which writes the setting at once;
        // no looper idle is needed before the check.
        sounds.performClick();
        assertFalse(NotificationSettings.isInAppSounds());

        sounds.performClick();
        assertTrue(NotificationSettings.isInAppSounds());
    }

    @Test
    public void turningPrivacyOnStoresItTurnsPopUpsOffAndTellsWhy() {
        open();
        CompoundButton privacy = switchOf(MangoSettingsNotificationPrivacyLayout.class);
        CompoundButton popUps = switchOf(MangoSettingsPopUpsLayout.class);
        // Defaults are privacy off and pop-ups on, which is the case where turning privacy on has
        // to switch pop-ups off.
        assertFalse(privacy.isChecked());
        assertTrue(popUps.isChecked());

        privacy.performClick();
        // The explanation dialog is added through a fragment transaction that only commits when
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NotificationSettings.isNotificationPrivacy());
        assertFalse(NotificationSettings.isPopupsEnabled());
        assertFalse(popUps.isChecked());
        // The dialog found by its tag is the "tells why" part; the turning-off test below expects
        // none.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("notification_privacy_dialog_tag"));
    }

    @Test
    public void turningPopUpsOnTurnsPrivacyOff() {
        // Stored before open so the switches are built from these values: privacy on and pop-ups
        // off, the state that turning privacy on leaves behind.
        NotificationSettings.setNotificationPrivacy(true);
        NotificationSettings.setPopupsEnabled(false);
        open();
        CompoundButton privacy = switchOf(MangoSettingsNotificationPrivacyLayout.class);
        CompoundButton popUps = switchOf(MangoSettingsPopUpsLayout.class);
        assertTrue("starts from the stored value", privacy.isChecked());

        // No idle is needed here: both stored values and the other switch change inside the click.
        popUps.performClick();

        assertTrue(NotificationSettings.isPopupsEnabled());
        assertFalse(NotificationSettings.isNotificationPrivacy());
        assertFalse(privacy.isChecked());
    }

    @Test
    public void turningPrivacyOffLeavesPopUpsAlone() {
        NotificationSettings.setNotificationPrivacy(true);
        NotificationSettings.setPopupsEnabled(false);
        open();

        // Turning privacy off must not switch pop-ups back on, and it must not show the
        // explanation dialog.
        switchOf(MangoSettingsNotificationPrivacyLayout.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(NotificationSettings.isNotificationPrivacy());
        assertFalse(NotificationSettings.isPopupsEnabled());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("notification_privacy_dialog_tag"));
    }

    @Test
    public void theHelpButtonOpensTheHelpAddress() {
        // The help button is on the base settings screen, so that class is built on its own,
        // without this app's rows.
        CoreSettingsScreen core = Robolectric.buildActivity(CoreSettingsScreen.class).setup().get();

        core.findViewById(R.id.settings_help_button).performClick();

        // The help page address arrives as the data string of the started intent.
        assertEquals("https://helpdesk.example", shadowOf(core).getNextStartedActivity().getDataString());
    }
}
