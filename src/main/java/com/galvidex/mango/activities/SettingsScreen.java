/*
 * Builds the settings screen's rows and reacts to their clicks. getViewsToAdd creates each row,
 * keeps the rows it later updates in fields, and makes this activity their listener. onCreate
 * subscribes to two event-bus ids and, based on boolean intent extras, jumps straight to account
 * info, sharing, finding friends or help. The contact header is refreshed from ProfileManager when
 * either event arrives. The find-friends row shows only while no number is registered, and the
 * notification privacy and pop-up rows are never left both on.
 */
package com.galvidex.mango.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galvidex.coreui.activities.CoreSettingsScreen;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.SettingsPopUpsLayout;
import com.galvidex.coreui.view.SettingsViewLayout;
import com.galvidex.mango.net.TypeAlias;
import com.galvidex.mango.utils.InviteHelper;
import com.galvidex.mango.views.ContactHeaderLayout;
import com.galvidex.mango.views.settings.MangoSettingsAttribution;
import com.galvidex.mango.views.settings.MangoSettingsFooterLayout;
import com.galvidex.mango.views.settings.MangoSettingsHelpLayout;
import com.galvidex.mango.views.settings.MangoSettingsInAppSoundsLayout;
import com.galvidex.mango.views.settings.MangoSettingsNotificationPrivacyLayout;
import com.galvidex.mango.views.settings.MangoSettingsNotificationsLayout;
import com.galvidex.mango.views.settings.MangoSettingsPopUpsLayout;
import com.galvidex.mango.views.settings.MangoSettingsTextToneLayout;
import com.galvidex.mango.views.settings.SettingsFindFriendsLayout;
import com.galvidex.mango.views.settings.SettingsShareUsernameLayout;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.AnalyticsManager;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FindFriendRunnable;
import unnamed.IoUtils;
import unnamed.MangoAuthorization;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;
import unnamed.SettingsNeedHelpRunnable;
import unnamed.SettingsScreenCallRunnable;
import unnamed.ShareUsernameRunnable;

/**
 * Activity that displays the settings
 *
 */
@TypeAlias(label = "mKzk8ZjYpkl7gtWtn7QANG")
public class SettingsScreen extends CoreSettingsScreen
		implements SettingsPopUpsLayout.NotificationPopupsListener, InviteHelper.InviteListener, MangoSettingsAttribution.AttributionClickListener, MangoSettingsHelpLayout.NeedHelpClickListener, MangoSettingsNotificationPrivacyLayout.NotificationPrivacyListener, SettingsFindFriendsLayout.FindFriendsClickListener, SettingsShareUsernameLayout.ShareUsernameListener, MangoAuthorization.AuthorizationListener
{
	/**
	 * Header with the profile name, username and picture. It is created in getViewsToAdd and
	 * refreshed later by onSuccessMessage and updateAccountInfoLayout.
	 */
	private ContactHeaderLayout contactHeaderLayout;
	/**
	 * Must be assigned in getViewsToAdd before onResume calls refreshFindFriendsVisibility, which
	 * dereferences it.
	 */
	private SettingsFindFriendsLayout findFriendsLayout;
	private MangoSettingsAttribution attributionLayout;
	/**
	 * Registered for a context menu; its click listener opens that menu through onNeedHelpClick.
	 */
	private MangoSettingsHelpLayout needHelpLayout;
	/**
	 * Kept so that turning pop-ups on can switch privacy off in onNotificationPopupsClicked.
	 */
	private MangoSettingsNotificationPrivacyLayout notificationPrivacyLayout;
	private MangoSettingsInAppSoundsLayout inAppSoundsLayout;

	/**
	 * Boolean flags read by decodeExtras. Only one of them acts per launch.
	 */
	public static final String EXTRA_START_ACCOUNT_INFO = "start_account_info";
	public static final String EXTRA_SHARE_APP = "extra_share_app";
	public static final String EXTRA_START_FIND_FRIENDS = "start_find_friends";
	public static final String EXTRA_HELP = "extra_help";

	private static final String NOTIFICATION_PRIVACY_DIALOG_TAG = "notification_privacy_dialog_tag";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		findViewById(R.id.settings_scroll_view).setBackgroundColor(getResources().getColor(R.color.settings_background));
		initListeners();
		// Acts on the launching intent's extras once per creation; decodeExtras decides which flag
		// wins.
		decodeExtras(getIntent());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-checked on every resume, so the find-friends row disappears once a number has been
		// registered, for example after the flow started from onFindFriendClick comes back.
		refreshFindFriendsVisibility();
	}

	private void initListeners()
	{
		// Subscribes to the two ids that onSuccessMessage handles; any other id it receives falls
		// through to the base class.
		EventBus.getInstance().register(4008, this);
		EventBus.getInstance().register(1020, this);
	}

	private void decodeExtras(Intent intent)
	{
		// Checks run in this order and only the first true flag acts. For example, an intent
		// carrying both EXTRA_SHARE_APP and EXTRA_HELP only starts sharing.
		if(intent.getBooleanExtra(EXTRA_START_ACCOUNT_INFO, false))
		{
			startActivity(new Intent(this, PingerApplication.getInstance().getAppletConfig().getAccountInfoScreen()));
		}
		else if(intent.getBooleanExtra(EXTRA_SHARE_APP, false))
		{
			// Queued on handler instead of run directly, so the share flow starts after onCreate
			// has returned.
			handler.post(new ShareUsernameRunnable(this));
		}
		else if(intent.getBooleanExtra(EXTRA_START_FIND_FRIENDS, false))
		{
			handler.post(new FindFriendRunnable(this));
		}
		else if(intent.getBooleanExtra(EXTRA_HELP, false))
		{
			// Help alone is delayed, by 100 ms, rather than posted for the next turn.
			handler.postDelayed(new SettingsNeedHelpRunnable(this), 100);
		}
	}

	@Override public boolean onSuccessMessage(Message msg)
	{
		// Returns true for the two subscribed ids to mark them handled; any other message goes to
		// the base class.
		switch (msg.what)
		{
			case 4008:
			{
				// The header picture changes only if the stored URL is non-empty; see
				// updateProfilePicture.
				updateProfilePicture();
				return true;
			}

			case 1020:
			{
				// Names are read again from ProfileManager rather than taken from msg.
				contactHeaderLayout.setNames(ProfileManager.getInstance().getProfile().getFullName(),
						ProfileManager.getInstance().getUsername());
				return true;
			}
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	protected List<SettingsViewLayout> getViewsToAdd()
	{
		// Rows are appended in this order: header, find friends, text tone, in-app sounds,
		// notifications, notification privacy, pop-ups, help, attribution, share username, footer.
		List<SettingsViewLayout> viewsToAdd = new ArrayList<SettingsViewLayout>();

		contactHeaderLayout = new ContactHeaderLayout(this);
		contactHeaderLayout.setNames(ProfileManager.getInstance().getProfile().getFullName(),
				ProfileManager.getInstance().getUsername());
		// Must come after contactHeaderLayout is assigned, because updateProfilePicture
		// dereferences it.
		updateProfilePicture();
		viewsToAdd.add(contactHeaderLayout);

		findFriendsLayout = new SettingsFindFriendsLayout(this);
		viewsToAdd.add(findFriendsLayout);
		// findFriendsLayout was set just above, so the row gets its visibility before the first
		// onResume.
		refreshFindFriendsVisibility();

		textToneLayout = new MangoSettingsTextToneLayout(this);
		viewsToAdd.add(textToneLayout);

		inAppSoundsLayout = new MangoSettingsInAppSoundsLayout(this, this);
		viewsToAdd.add(inAppSoundsLayout);

		notificationsLayout = new MangoSettingsNotificationsLayout(this, this);
		viewsToAdd.add(notificationsLayout);

		notificationPrivacyLayout = new MangoSettingsNotificationPrivacyLayout(this, this);
		// This activity hears privacy toggles so it can switch pop-ups off; see
		// onNotificationPrivacyClicked.
		notificationPrivacyLayout.setOnNotificationPrivacyClicked(this);
		viewsToAdd.add(notificationPrivacyLayout);

		popUpsLayout = new MangoSettingsPopUpsLayout(this, this);
		popUpsLayout.setOnNotificationPopupsClicked(this);
		viewsToAdd.add(popUpsLayout);

		needHelpLayout = new MangoSettingsHelpLayout(this);
		registerForContextMenu(needHelpLayout);
		// Must follow registerForContextMenu, which makes the view long-clickable. Turning that
		// off afterwards leaves openContextMenu in onNeedHelpClick as the only way to show the
		// menu.
		needHelpLayout.setLongClickable(false);
		viewsToAdd.add(needHelpLayout);

		attributionLayout = new MangoSettingsAttribution(this);
		viewsToAdd.add(attributionLayout);

		// Not stored in a field; its clicks reach onShareUsernameClick.
		viewsToAdd.add(new SettingsShareUsernameLayout(this, this));

		MangoSettingsFooterLayout footer = new MangoSettingsFooterLayout(this);
		footer.setInformationDialogListener(this);
		viewsToAdd.add(footer);

		return viewsToAdd;
	}

	private void updateProfilePicture()
	{
		// A null or empty URL leaves the header's current picture untouched; nothing is cleared.
		String pictureUrl = AppSettings.Profile.getProfilePicture();
		if(!TextUtils.isEmpty(pictureUrl))
		{
			contactHeaderLayout.bindAccount(pictureUrl);
		}
	}

	@Override
	public void onShareUsernameClick()
	{
		// This activity is passed as the listener, so the app the user picks comes back through
		// onSendActionAppSelected.
		new MiscHelpers.ShareUsernameHelper.ShareUsernameTask(this, getSupportFragmentManager(), this).execute();
	}

	@Override
	public void onSendActionAppSelected(Intent sendIntent, String chooserTitle)
	{
		Assertions.check(DebugFlags.enabled && sendIntent != null, "intent needs to be valid!");

		// The share event is logged before the chosen app is launched.
		AnalyticsManager.getInstance().logCombinedEvent(
				"Share Username: Location", "Share Location", "Settings",
				true,
				"Share Username", "Settings");
		startActivity(sendIntent);
	}

	@Override protected void updateAccountInfoLayout()
	{
		// Same name refresh as the 1020 case in onSuccessMessage.
		contactHeaderLayout.setNames(ProfileManager.getInstance().getProfile().getFullName(),
				ProfileManager.getInstance().getUsername());
	}

	@Override
	public void onNeedHelpClick()
	{
		openContextMenu(needHelpLayout);
	}

	@Override
	public void onFindFriendClick()
	{
		// This activity is passed as the AuthorizationListener, so onAuthorizationSuccessful below
		// is the callback it can receive.
		MiscHelpers.AuthFlowHelper.registerNumberFromSettings(this, this);
	}

	@Override public void onAuthorizationSuccessful()
	{
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(ProfileManager.getInstance().getRegisteredNumber()), "registered number should not be empty here!");
		// Posted rather than run inline, so it runs after this callback returns.
		handler.post(new SettingsScreenCallRunnable(this));
	}

	private void refreshFindFriendsVisibility()
	{
		// Visible only while getRegisteredNumber is null or empty. GONE also removes the row's
		// space from the layout.
		findFriendsLayout.setVisibility(TextUtils.isEmpty(ProfileManager.getInstance().getRegisteredNumber()) ? View.VISIBLE : View.GONE);
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The same help menu is inflated for any view registered for a context menu; only
		// needHelpLayout is registered in this class.
		inflater.inflate(R.menu.need_help_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each item acts here, then super's result is returned in every case, including the two
		// handled items.
		switch (item.getItemId()) {
			case R.id.menu_item_help_yourself:
				helpYourself();
				break;
			case R.id.menu_item_contact_us:
				contactUs();
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	private void helpYourself()
	{
		// Opens the help page in whichever app handles a VIEW intent for that URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example")));
	}

	private void contactUs()
	{
		// Body layout: the localized intro, eight blank lines, then username, app name with
		// version, device model and OS release, each on its own line.
		String emailBody = getString(R.string.contact_us_email_body);
		emailBody = emailBody + "\n\n\n\n\n\n\n\n";
		emailBody = emailBody + String.format(getString(R.string.contact_us_email_body_username), ProfileManager.getInstance()
				.getUsername());
		emailBody = emailBody + "\n";
		emailBody = emailBody + String.format(getString(R.string.contact_us_email_body_app_version),
				getString(R.string.app_name), PingerApplication.getInstance().getVersionName());
		emailBody = emailBody + "\n";
		emailBody = emailBody + String.format(getString(R.string.contact_us_email_body_device), Build.MODEL);
		emailBody = emailBody + "\n";
		emailBody = emailBody + String.format(getString(R.string.contact_us_email_body_os_version), Build.VERSION.RELEASE);

		Intent emailIntent = IoUtils.GeneralUtils.createEmailIntent("help@helpdesk.example", getString(R.string.contact_us_email_subject), emailBody);
		// Wrapped in a chooser, so the user picks the mail app each time.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.title_send_email)));
	}

	@Override
	public void onNotificationPrivacyClicked(boolean isToBeEnabled)
	{
		// Only the turn-on case is handled; turning privacy off leaves pop-ups as they are.
		if(isToBeEnabled)
		{
			DialogFragment dialogFragment = UIHelper.Dialog.createMessageDialog(getString(R.string.notification_privacy_clicked), null);
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialogFragment, NOTIFICATION_PRIVACY_DIALOG_TAG);

			// Privacy and pop-ups are kept exclusive: enabling privacy forces pop-ups off, and
			// onNotificationPopupsClicked does the reverse.
			popUpsLayout.setPopUpsEnabled(false);
		}
	}

	@Override
	public void onNotificationPopupsClicked(boolean isToBeEnabled)
	{
		if(isToBeEnabled)
		{
			// Mirror of onNotificationPrivacyClicked, without the dialog.
			notificationPrivacyLayout.setPrivacyEnabled(false);
		}
	}

	@Override
	public void onAttributionClick()
	{
		startActivity(new Intent(this, AttributionScreen.class));
	}
}
