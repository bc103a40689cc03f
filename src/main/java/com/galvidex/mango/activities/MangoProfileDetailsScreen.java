/*
 * Shows one contact's profile and, based on the profile type, offers block, invite,
 * add-to-contacts and clear-conversation actions. Extras from the starting intent, or from a later
 * one, fill the fields; updateUi then sets which action rows are visible and binds the header.
 * When a phone number is present, a background PhoneNormalizeTask may rewrite it and refresh the
 * UI again. Clear and block first open confirmation dialogs, whose positive button starts a
 * ProfileSaveTask or sends a block request; the reply with code 1082 either starts a
 * ProfileDismissTask or hides the loading dialog. The resultSet flag, set through a static
 * accessor, decides whether back finishes with result 3.
 */
package com.galvidex.mango.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.coreui.activities.base.InviteActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.utils.InviteHelper;
import com.galvidex.mango.views.ContactHeaderLayout;
import com.pop.messenger.R;

import java.io.Serializable;

import unnamed.AbstractRequest;
import unnamed.AnalyticsManager;
import unnamed.Assertions;
import unnamed.BlockAddressRequest;
import unnamed.Checks;
import unnamed.ContactIdentifier;
import unnamed.DbQueries;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.InboxManager;
import unnamed.IoUtils;
import unnamed.MangoContact;
import unnamed.MessageUtils;
import unnamed.MiscHelpers;
import unnamed.OffnetInviteTask;
import unnamed.PhoneAddress;
import unnamed.ProfileDetailsTask;
import unnamed.ProfileDismissTask;
import unnamed.ProfileManager;
import unnamed.ProfileSaveTask;
import unnamed.UsernameParam;

public class MangoProfileDetailsScreen extends InviteActivity implements View.OnClickListener,
        UIHelper.Dialog.DialogCallback, InviteHelper.InviteListener {

    /**
     * Each constant carries a numeric code from 0 to 4 in declaration order; the screen reads the
     * constant from the intent extras and updateVisibility switches on it.
     */
    public static enum ProfileType {
        UNKNOWN(0),
        OFFNET(1),
        ONNET(2),
        MANGO_LOCAL(3),
        MANGO_REMOTE(4);

        /**
         * Numeric code given to the constructor and returned unchanged by getMangoProfileType.
         */
        public int profileType = 0;

        private ProfileType(int type) {
            this.profileType = type;
        }

        /**
         * @return the numeric value of this profile type.
         */
        public int getMangoProfileType() {
            return this.profileType;
        }
    }

    /**
     * Passed to the header and used as the block address when neither a contact nor a username is
     * known; PhoneNormalizeTask may replace it after loading.
     */
    private String phoneNumber;
    private String displayName;
    /**
     * Only used when contact is null, since updateUi and blockContact prefer the contact's
     * username.
     */
    private String username;

    private ContactHeaderLayout header;

    private PTextView blockView;
    private PTextView inviteView;
    private PTextView clearView;
    private PTextView addToContactsView;

    /**
     * Read from the extras on every load; only this flag decides whether the clear row is shown,
     * whatever the profile type.
     */
    private boolean showClearConversation = false;
    private MangoContact contact = null;

    /**
     * UNKNOWN when the extras have no type key; if the key holds a value that is not a
     * ProfileType, the previous value is kept.
     */
    private ProfileType profileType;
    /**
     * Defaults to -1 when the extra is missing; this id is what the clear and block flows pass to
     * ProfileSaveTask and ProfileDismissTask.
     */
    private Long threadId;

    /**
     * Written only through setResultSet and read in onBackButtonPressed.
     */
    private boolean resultSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mango_profile_details);
        // The views must be bound before loadArguments, because loadArguments ends in updateUi,
        // which sets visibility on these views and binds the header.
        bindViews();
        // Registers for code 11701, which onSuccessMessage handles by turning a remote profile
        // into a local one.
        registerMessageListener();
        loadArguments(getIntent().getExtras());
    }

    /**
     * Initializes all the UI elements for the profile screen.
     */
    private void bindViews() {

        header = (ContactHeaderLayout) findViewById(R.id.contact_header);
        inviteView = (PTextView) findViewById(R.id.tv_invite);
        blockView = (PTextView) findViewById(R.id.tv_block);
        addToContactsView = (PTextView) findViewById(R.id.tv_add_to_contacts);
        clearView = (PTextView) findViewById(R.id.tv_clear);

        inviteView.setOnClickListener(this);
        blockView.setOnClickListener(this);
        addToContactsView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        header.applySeparatorMargins();
        header.setSeparatorsVisibility(View.GONE);

        setActionBarTitle(getString(R.string.user_details));

        resultSet = false;
    }

    private void registerMessageListener() {
        EventBus.getInstance().register(11701, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads every field again from the new extras, so a screen that is already open shows the
        // new profile instead of the old one.
        loadArguments(intent.getExtras());
    }

    /**
     * Extracts the various parameters out of the start screem intent value.
     *
     * @param extras the bundle that contains the intent info.
     */
    private void loadArguments(Bundle extras) {

        // Starts as UNKNOWN, so an intent without a type key still ends with a non-null type.
        Serializable profileTypeValue = ProfileType.UNKNOWN;

        if (extras.containsKey("mango.profile.type")) {
            profileTypeValue = extras.getSerializable("mango.profile.type");
        }

        if (profileTypeValue instanceof ProfileType) {
            profileType = (ProfileType) profileTypeValue;
        }

        contact = (MangoContact) extras.getParcelable("mango.profile.mango.contact");
        phoneNumber = extras.getString("mango.profile.phone.number", null);
        // Stored as a boxed Long, so a missing extra gives -1 rather than null.
        threadId = extras.getLong("mango.profile.threadId", -1L);
        displayName = extras.getString("mango.profile.displayName", null);
        username = extras.getString("mango.profile.username", null);

        showClearConversation = extras.getBoolean("mango.profile.show_clear_conversation", false);

        // Refreshes the UI right away with the raw number; the normalize task below can refresh it
        // a second time.
        resolveDisplayName();

        // An empty or null number skips normalization, and the UI keeps the values just shown.
        boolean needsPhoneNormalize = !TextUtils.isEmpty(phoneNumber);
        if (needsPhoneNormalize) {
            new PhoneNormalizeTask().execute();
        }
    }

    /**
     * Fills in the display name from the contact when it is missing, then refreshes the UI.
     */
    private void resolveDisplayName() {
        // When no display name came in the extras, contact must be non-null, because its first and
        // last names supply the name.
        if (TextUtils.isEmpty(displayName)) {
            MangoContact usedContact = contact;
            displayName = UIHelper.NameUtil.joinNames(usedContact.getFirstName(), usedContact.getLastName());
        }

        updateUi();
    }

    /**
     * Updates the visible fields and the header from the current values.
     */
    private void updateUi() {

        // The contact's username wins over the username extra; both the visibility rules and the
        // header use the same choice.
        updateVisibility(contact != null ? contact.getUsername() : username, phoneNumber);
        header.setNamesWithFallbacks(displayName, phoneNumber, contact != null ? contact.getUsername() : username);
    }

    /**
     * Handles changing visibility of view fields.
     *
     * @param username the username you want displayed if contact is a local contact.
     */
    private void updateVisibility(String username, String phoneNumber) {

        clearView.setVisibility(showClearConversation ? View.VISIBLE : View.GONE);
        // Every branch sets all three action rows and binds the header a different way: remote by
        // photo URL, local by username, phone types by number.
        switch (profileType) {
            case MANGO_REMOTE:

                addToContactsView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.GONE);

                // A remote profile requires a contact, because its photo URL is read from it.
                header.bindAccount(contact.getPhotoUrl());
                break;
            case MANGO_LOCAL:
                addToContactsView.setVisibility(View.GONE);
                blockView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.GONE);

                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(username), "Username can not be empty for local mango contacts");

                header.bindPhoneName(username);
                break;
            case OFFNET:
                // fall through
            case ONNET:
                addToContactsView.setVisibility(View.GONE);
                blockView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.VISIBLE);

                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "Phone number can not be empty here");

                header.bindNumber(phoneNumber);
                break;
            // UNKNOWN leaves the three rows as the layout or an earlier call left them and binds
            // nothing to the header.
            default:
                break;
        }
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 11701:
                // Only a remote profile changes; resolveDisplayName then runs updateUi again,
                // which hides the add-to-contacts row and binds the header by username.
                if (profileType == ProfileType.MANGO_REMOTE) {
                    profileType = ProfileType.MANGO_LOCAL;
                    resolveDisplayName();
                }
                break;
        }
        return super.onSuccessMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_to_contacts:
                // The add-to-contacts row is only visible for remote profiles, and this check
                // keeps the task from running with any other type.
                if (profileType == ProfileType.MANGO_REMOTE) {
                    new ProfileDetailsTask(this, false).execute(contact);
                }
                break;
            case R.id.tv_invite:
                new OffnetInviteTask(getSupportFragmentManager(), this, phoneNumber).execute();
                break;
            case R.id.tv_clear:
                // The dialog tag set here is what onDialogButtonClicked uses to tell a confirmed
                // clear from a confirmed block.
                DialogFragment messageDialog = UIHelper.Dialog.createMessageDialogWithNegative(
                        this.getString(R.string.clear_conversation_message),
                        null,
                        -1,
                        this.getString(R.string.clear_conversation_button),
                        this.getString(R.string.button_cancel));

                UIHelper.Dialog.showDialog(this.getSupportFragmentManager(), messageDialog, "tag_clear_dialog");
                break;
            case R.id.tv_block:
                DialogFragment blockDialog = UIHelper.Dialog.createMessageDialogWithNegative(
                        this.getString(R.string.block_contact_message),
                        null,
                        -1,
                        this.getString(R.string.block_contact_button),
                        this.getString(R.string.button_cancel));
                UIHelper.Dialog.showDialog(this.getSupportFragmentManager(), blockDialog, "block_contact_dialog");
                break;
        }
    }


    @Override
    public void onSendActionAppSelected(Intent shareIntent, String opTag) {
        Assertions.check(DebugFlags.enabled && shareIntent != null, "intent needs to be valid!");
        // Logs the share event before handing the chosen app's intent to startActivity.
        AnalyticsManager.getInstance().logCombinedEvent("Share Username: Location", "Share Location", "User Details", true, "Share Username", "User Details");
        startActivity(shareIntent);
    }

    /**
     * Shows or hides the loading dialog depending on provided param. should only be triggered on the UI thread.
     *
     * @param showLoading whether the UI is expected to show the loading dialog or not.
     */
    /** Accessors for the tasks of this screen. */
    public static void setLoadingDialog(MangoProfileDetailsScreen screen, boolean showLoading) {
        screen.showLoadingDialog(showLoading);
    }

    /**
     * Static, so code outside the class can set the private flag on a given screen.
     */
    public static void setResultSet(MangoProfileDetailsScreen screen, boolean resultSet) {
        screen.resultSet = resultSet;
    }

    /**
     * Showing and hiding both use the tag loading_dialog, so the hide branch finds the dialog the
     * show branch added and removes it from the fragment manager.
     */
    private void showLoadingDialog(boolean showLoading) {
        if (showLoading) {
            DialogFragment progressDialog = UIHelper.Dialog.createProgressDialog(this);

            UIHelper.Dialog.showDialog(getSupportFragmentManager(), progressDialog, "loading_dialog");
        } else {
            UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "loading_dialog");
            UIHelper.Dialog.removeDialog(getSupportFragmentManager(), "loading_dialog");
        }
    }

    @Override
    public void onDialogButtonClicked(int which, DialogFragment dialog) {
        // Only the positive button acts; any other button, or a dialog with an unknown tag, is
        // ignored.
        String tag = dialog.getTag();
        if ("tag_clear_dialog".equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ProfileSaveTask task = new ProfileSaveTask(this);
                // The clear confirmation passes the thread id, which is -1 when no thread id came
                // in the extras.
                task.execute(threadId);
            }
        } else if ("block_contact_dialog".equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                blockContact();
            }
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
    }

    private void blockContact() {
        // Picks the block address: with no username and no contact the phone number is used,
        // otherwise the contact's username or else the username extra. With all three missing, or
        // an empty phone number, nothing is sent.
        ContactIdentifier identifier = null;
        if (username == null && contact == null) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                identifier = new PhoneAddress(phoneNumber);
            }
        } else {
            identifier = new UsernameParam(contact != null ? contact.getUsername() : username);
        }

        if (identifier != null) {
            // This loading dialog is hidden by the dismiss task of a successful 1082 reply, or by
            // onErrorMessage for a failed one.
            showLoadingDialog(true);
            BlockAddressRequest request = new BlockAddressRequest(identifier.getAddress(), identifier.getType());
            request.setBlocked(true);
            // Registers this screen as the callback, so the reply comes back through
            // onRequestCompleted and, on failure, onErrorMessage.
            request.setCallback(this);
            request.send();
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message msg) {
        switch (msg.what) {
            case 1082:
                // A successful 1082 reply clears the thread's messages and closes the screen; a
                // failed one only hides the loading dialog, in onErrorMessage on the UI thread.
                if (MessageUtils.isSuccessful(msg)) {
                    new ProfileDismissTask(this, false).execute(threadId);
                }
                break;
        }
        // The superclass always sees the reply too, whatever the code.
        super.onRequestCompleted(request, msg);
    }

    @Override
    public boolean onErrorMessage(Message msg) {
        // Errors with code 1082 only hide the loading dialog and return true without reaching the
        // superclass; other codes go to the superclass.
        if (msg.what == 1082) {
            showLoadingDialog(false);
            return true;
        }
        return super.onErrorMessage(msg);
    }

    @Override
    protected void onBackButtonPressed() {
        // Result code 3 is returned only after setResultSet(true); otherwise back uses the default
        // handling.
        if (resultSet) {
            setResult(3);
            finish();
        } else {
            super.onBackButtonPressed();
        }
    }

    /**
     * Copies displayName and phoneNumber on the UI thread, looks up a replacement in the
     * background, and applies it only if both fields are unchanged, so a result for an older
     * intent cannot overwrite newer values.
     */
    class PhoneNormalizeTask extends AsyncTask<Void, Void, Void> {

        private String inName;
        private String inNumber;
        private String outNumber;

        private PhoneNormalizeTask() {
        }

        @Override
        protected void onPreExecute() {
            inName = displayName;
            inNumber = phoneNumber;
            // Defaulting to the input means a failed lookup leaves the number as it was.
            outNumber = inNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the display name is itself a valid phone number, a non-empty name found for the
            // number becomes the result.
            if (IoUtils.AvatarLoader.isValidPhoneNumber(inName)) {
                String name = DbQueries.findNameByKey(inNumber);
                if (!TextUtils.isEmpty(name)) {
                    outNumber = name;
                }
            } else {
                // Otherwise the display name is looked up as a key; on a hit, a number that is not
                // a valid US number is replaced by the address found, and a valid US number is
                // turned into E.164 with the user profile's country code.
                String address = DbQueries.findAddressByKey(inName);
                if (!TextUtils.isEmpty(address)) {
                    outNumber = !MiscHelpers.PhoneNumberValidator.isValidUsNumber(inNumber) ? address
                            : IoUtils.AvatarLoader.toE164(ProfileManager.getInstance().getProfile().getCountryCode(), inNumber);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips the result if loadArguments changed either field while the task ran.
            if (TextUtils.equals(phoneNumber, inNumber) && TextUtils.equals(displayName, inName)) {
                phoneNumber = outNumber;
            }
            // The UI is refreshed even when the result is skipped.
            updateUi();
        }
    }

    /**
     * Runs an inbox action on a thread id given as the first parameter. When archive is true the
     * id goes to deleteMessage, otherwise to deleteThreadMessages.
     */
    public class ThreadActionTask extends AsyncTask<Long, Void, Boolean> {

        /**
         * Taken from the constructor's delete argument.
         */
        private boolean archive;

        public ThreadActionTask() {
            // Defaults to archive being false, so deleteThreadMessages is called.
            this(false);
        }

        public ThreadActionTask(boolean delete) {
            this.archive = delete;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog on the UI thread before the background work starts.
            MangoProfileDetailsScreen.this.showLoadingDialog(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // Only params[0] is read, so execute must get at least one id, or an
            // ArrayIndexOutOfBoundsException is thrown.
            if (archive) {
                return InboxManager.getInstance().deleteMessage(params[0]);
            } else {
                return InboxManager.getInstance().deleteThreadMessages(params[0]);
            }
        }
    }
}
