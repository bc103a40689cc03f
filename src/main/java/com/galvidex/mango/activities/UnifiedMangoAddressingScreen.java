/*
 * Lets the user pick message recipients from a merged contact list and then opens a single chat,
 * creates a new group, adds people to an existing group, or starts a social-network share thread.
 * Each pick goes into one of two maps keyed by address: one for on-net users and one for off-net
 * phone contacts. Each pick is also mirrored as an avatar in a horizontal strip, and the adapter
 * is given both maps to show selection. Typed text drives the adapter's local filter and the
 * remote ContactSearchController, whose status controls an error footer. Database work runs in
 * inner AsyncTasks behind a shared progress dialog, and each ends by setting a result and
 * finishing or by starting a conversation screen.
 */
package com.galvidex.mango.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.util.UIHelper.Dialog;
import com.galvidex.coreui.view.CButton;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.utils.InviteHelper;
import com.galvidex.mango.views.AddressingAvatarBubble;
import com.galvidex.mango.views.AddressingPEditText;
import com.galvidex.mango.views.MangoProfilePictureView;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import unnamed.GroupMember;
import java.util.Map;

import unnamed.AppSettings;
import unnamed.AddressingClickListener;
import unnamed.AddContactsTask;
import unnamed.AnalyticsManager;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.ContactAddress;
import unnamed.ContactCursorAdapter;
import android.support.v4.content.Loader;
import unnamed.ContactFactory;
import unnamed.ContactRecord;
import unnamed.ContactRepository;
import unnamed.ContactSuggestionFilter;
import unnamed.ContactSearchController;
import unnamed.ConversationDatabase;
import unnamed.DataRecord;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.GroupsHelper;
import unnamed.InboxManager;
import unnamed.InviteTask;
import unnamed.InviteTextRequest;
import unnamed.IoUtils;
import unnamed.MangoContact;
import unnamed.MergedContactCursor;
import unnamed.MessageHelper;
import unnamed.MiscHelpers;
import unnamed.NamedParcelable;
import unnamed.OffnetInviteTask;
import unnamed.SocialApplication;
import unnamed.SpecialConversation;
import unnamed.UserSearchRequest;

/**
 * Activity that is its own listener for the loader, text watcher, list clicks and scrolls, filter
 * completion, IME actions, dialogs, invite bubble callbacks and remote search status, so all these
 * callbacks share the fields below.
 */
public class UnifiedMangoAddressingScreen extends ListenerActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        Filter.FilterListener, TextView.OnEditorActionListener, ContactCursorAdapter.OnContactClickListener, UIHelper.Dialog.DialogCallback,
        InviteHelper.InviteListener, AddressingAvatarBubble.AvatarClickListener, ContactSearchController.ResultListener {

    /**
     * Adapter over the merged cursor; its rows are told apart by getCursorType() (0 off-net
     * contact, 1 group, 2 and 3 on-net).
     */
    private ContactCursorAdapter contactAdapter;
    private ListView listView;
    /**
     * Selected on-net users, keyed by cursor column 2 of rows of type 2 or 3. Handed to the
     * adapter in initAdapter, and each change is followed by notifyDataSetChanged.
     */
    protected Map<String, ContactRecord> onNetMembers;
    /**
     * Selected off-net contacts, keyed by cursor column 6, the same string that onItemClick checks
     * as a US number.
     */
    protected Map<String, ContactRecord> offNetRecipients;
    private AddressingPEditText searchField;

    /**
     * Holds one MangoProfilePictureView per selected recipient, in the order they were picked; the
     * removal and highlight code casts every child to that type.
     */
    private LinearLayout avatarContainer;
    /**
     * Created anew on each showBubblePopup call, so the invite callbacks that dismiss it only work
     * after a bubble has been shown.
     */
    private PopupWindow bubblePopup;
    private HorizontalScrollView avatarScrollView;
    /**
     * Created lazily on first use and then reused for every avatar.
     */
    private AddressingAvatarBubble avatarBubble;

    /**
     * True while the last avatar is highlighted, so the next backspace in an empty field removes
     * it.
     */
    private boolean avatarSelected = false;
    /**
     * Set when a one-character delete has just emptied the field, so the key-up of that same
     * delete does not also highlight an avatar.
     */
    private boolean pendingEmptyDelete;

    private CButton doneButton;

    /**
     * Thread of the group being edited, read from the intent with -1 as default; CreateGroupTask
     * passes it to GroupsHelper.
     */
    private long threadId;
    /**
     * Non-null means the screen is adding members to an existing group; tapping a group row also
     * overwrites it before finishing.
     */
    private String groupId;

    /**
     * Selects the result mode in openResultScreen and is copied into the option bundles of the
     * task results.
     */
    private boolean fromUnaddressedCanvas;
    /**
     * Only read from the intent when fromUnaddressedCanvas is set, otherwise it stays false.
     */
    private boolean isFullPop;

    /**
     * When true, choosing a record with no contact attached shows an invite dialog instead of
     * opening a thread.
     */
    private boolean offnetInviteEnabled;
    /**
     * String resource formatted with the recipient's name for the invite dialog; defaults to -1
     * and is used only when offnetInviteEnabled is true.
     */
    private int offnetInviteStringId;
    /**
     * Runs the remote search and also feeds extra rows to the filter; created in initAdapter and
     * unregistered in onDestroy.
     */
    private ContactSearchController contactSearchHelper;
    /**
     * Non-selectable list footer on which the search controller shows its status text and spinner.
     */
    private View errorFooterView;

    /**
     * Last remote search status, or null when the current text has no remote result yet; footer
     * dividers show only for a non-null status other than SUCCESS.
     */
    private ContactSearchController.SearchResultCode searchState;
    /**
     * Extra bundle from the launching intent, copied unchanged into the single-chat result.
     */
    private Bundle payloadBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        // Must run before initAdapter, because createFilterQueryProvider checks groupId to decide
        // whether to load group members.
        readIntentExtras(getIntent());
        // Builds the search controller, loader and adapter before the base class setup and before
        // initViews attaches the adapter to the list.
        initAdapter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unified_addressing_layout);
        // Comes after setContentView because it looks up views from the inflated layout.
        initViews();
        registerMessageHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Spins until the app settings report a start after login; event 1085 refreshes it too.
        updateProgressIndicator();
    }

    private void updateProgressIndicator() {
        setSupportProgressBarIndeterminateVisibility(!AppSettings.WlcSettings.isStartedAfterLogin());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller always exists here because initAdapter creates it in onCreate.
        contactSearchHelper.unregister();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Group mode uses the base action bar view, so the social buttons are wired only in
        // new-message mode, where the custom header layout holds those ids.
        setActionBarTitle(isAddingToGroup() ? getString(R.string.add_to_group) : getString(R.string.title_new_message));

        if (!isAddingToGroup()) {
            final ActionBar actionBar = getSupportActionBar();
            ((ImageView) actionBar.getCustomView().findViewById(R.id.addressing_facebook)).setOnClickListener(this);
            ((ImageView) actionBar.getCustomView().findViewById(R.id.addressing_twitter)).setOnClickListener(this);
            ((ImageView) actionBar.getCustomView().findViewById(R.id.addressing_instagram)).setOnClickListener(this);
        }
    }

    @Override
    protected int getCustomActionBarView() {
        // New-message mode swaps in a header layout with the Facebook, Twitter and Instagram
        // buttons.
        return isAddingToGroup() ? super.getCustomActionBarView() : R.layout.unified_addressing_header;
    }

    /**
     * Initializing the adapter with the data for populating the rows.
     */
    private void initAdapter() {
        // Must exist before initLoader, because onCreateLoader can run at once and builds a filter
        // that uses this controller as its extra rows provider.
        contactSearchHelper = new ContactSearchController(this);

        // Id 7 is the only id onCreateLoader handles, and restartContactLoader reuses it.
        getSupportLoaderManager().initLoader(7, null, this);

        contactAdapter = new ContactCursorAdapter(this, null);
        // A second ContactSuggestionFilter, separate from the loader's, serves the adapter's text
        // filtering.
        contactAdapter.setFilterQueryProvider(createFilterQueryProvider());
        contactAdapter.setOnContactClickListener(this);

        onNetMembers = new HashMap<String, ContactRecord>();
        offNetRecipients = new HashMap<String, ContactRecord>();
        // The maps are created empty and handed to the adapter so it can mark rows that are
        // already selected.
        contactAdapter.setData(onNetMembers, offNetRecipients);
    }

    /**
     * Initializing the addressing views.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_addresses);
        listView.setOnItemClickListener(this);
        listView.setDivider(getResources().getDrawable(R.drawable.separator));
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        // Long presses that onItemLongClick does not consume fall through to the context menu
        // built in onCreateContextMenu.
        registerForContextMenu(listView);

        errorFooterView = LayoutInflater.from(this).inflate(R.layout.contact_search_error_footer_view, null, false);
        // Added before setAdapter, since older ListView versions reject footers added after an
        // adapter is set; it starts hidden and cannot be selected.
        listView.addFooterView(errorFooterView, null, false);
        errorFooterView.setVisibility(View.GONE);
        listView.setAdapter(contactAdapter);

        searchField = (AddressingPEditText) findViewById(R.id.search_filter);
        // The IME search key reaches onEditorAction, which sends a remote user search.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(this);
        // A tap on the field makes the cursor visible again after an avatar highlight hid it.
        searchField.setOnClickListener(this);
        searchField.addTextChangedListener(this);

        avatarScrollView = (HorizontalScrollView) findViewById(R.id.avatars_horizontal_scroll_view);
        avatarContainer = (LinearLayout) findViewById(R.id.avatar_container);

        doneButton = (CButton) findViewById(R.id.done_create_group_button);
        doneButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Lets the field handle the key first, so the emptiness check below sees the text after
        // the delete.
        boolean retValue = super.dispatchKeyEvent(event);
        // On an empty field, backspace works in two steps: the first press highlights the last
        // avatar and the next press removes it. Example: the field holds "a" and two people are
        // picked; the first DEL empties the field and only clears pendingEmptyDelete; the second
        // highlights the last avatar; the third removes it, leaving one, and relabels the Done
        // button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && KeyEvent.ACTION_UP == event.getAction()) {
            if (TextUtils.isEmpty(searchField.getText()) && !pendingEmptyDelete) {
                if (!isAvatarSelected()) {
                    if (getSelectedCount() > 0) {
                        setAvatarSelected(true);
                    }
                } else {
                    removeLastSelectedAvatar();
                    updateDoneButton();
                }
                // Hides the cursor while an avatar is highlighted or removed, so the highlight is
                // the only edit point shown.
                searchField.setCursorVisible(false);
            }
            // Cleared on every DEL key-up, so the flag covers just the one keystroke that emptied
            // the field.
            pendingEmptyDelete = false;
        }
        return retValue;
    }

    /**
     * Read extras from intent
     *
     * @param intent the intent that started this screen
     */
    private void readIntentExtras(Intent intent) {
        // A present group_id switches the whole screen into add-to-group mode.
        groupId = intent.getStringExtra("group_id");
        threadId = getIntent().getLongExtra("thread_id", -1);
        fromUnaddressedCanvas = intent.getBooleanExtra("extra_from_unaddressed_canvas_creation_screen", false);
        if (fromUnaddressedCanvas) {
            isFullPop = intent.getBooleanExtra("extra_from_unaddressed_is_full_pop", false);
        }
        // Off-net invite settings; the string id stays -1 unless the caller supplies one.
        offnetInviteEnabled = intent.getBooleanExtra("extra_offnet_invite", false);
        offnetInviteStringId = intent.getIntExtra("extra_offnet_invite_string", -1);

        // Stored only when present; otherwise payloadBundle stays null and no payload is added to
        // the result.
        if (getIntent().hasExtra("bundle_payload")) {
            payloadBundle = getIntent().getBundleExtra("bundle_payload");
        }
    }

    /**
     * Registering the EventBus message handlers
     */
    private void registerMessageHandlers() {
        // Subscribes to bus ids dispatched in onSuccessMessage; 1079 and 1081 have no case there,
        // so they reach only the base class handler. 1062 and 1085 pass Integer.MIN_VALUE as a
        // third argument.
        EventBus.getInstance().register(1062, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(1079, this);
        EventBus.getInstance().register(4013, this);
        EventBus.getInstance().register(1085, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(1081, this);
        EventBus.getInstance().register(4006, this);
        EventBus.getInstance().register(1101, this);
        EventBus.getInstance().register(11701, this);
    }

    private ContactSuggestionFilter createFilterQueryProvider() {
        // The flag passed is the inverse of group mode. In group mode the current members are read
        // from the database and given to the filter, and the database is closed in the finally
        // block even if the query throws.
        final ContactSuggestionFilter queryProvider = new ContactSuggestionFilter(this, !isAddingToGroup());

        if (isAddingToGroup()) {
            ConversationDatabase database = null;
            try {
                database = ConversationDatabase.getInstance().getDatabase();
                final Pair<?, List<GroupMember>> members = database.getThreadWithMembers(groupId);
                queryProvider.setGroups(members.second);
            } finally {
                IoUtils.DbUtils.close(database);
            }
        }
        // contactSearchHelper must already be set, which is why initAdapter creates it first.
        queryProvider.setExtraRowsProvider(contactSearchHelper);
        return queryProvider;
    }

    /**
     * Indicates if a group is edited
     *
     * @return true if a group is edited, false otherwise
     */
    private boolean isAddingToGroup() {
        // Group mode is simply a non-null groupId.
        return groupId != null;
    }

    /**
     * Gets all added internal members
     *
     * @return an array with mango members
     */
    public ContactRecord[] getOnNetMembers() {
        // The order follows HashMap iteration, not the order of selection.
        return onNetMembers.values().toArray(new ContactRecord[onNetMembers.size()]);
    }

    /**
     * Gets all added external members
     *
     * @return an array with external members
     */
    public ContactRecord[] getOffNetRecipients() {
        return offNetRecipients.values().toArray(new ContactRecord[offNetRecipients.size()]);
    }

    /**
     * Gets all the already selected contacts, for both mango users and local contacts
     *
     * @return a list of contacts
     */
    public List<NamedParcelable> getSelectedContacts() {
        // On-net members come first, then off-net; the LinkedList is a new list, so adding to or
        // removing from it does not change the maps.
        List<NamedParcelable> allContacts = new LinkedList<NamedParcelable>(onNetMembers.values());
        allContacts.addAll(offNetRecipients.values());
        return allContacts;
    }

    /**
     * Gets the number of all selected contacts
     *
     * @return the size of the contacts
     */
    public int getSelectedCount() {
        // Drives the Done button label and the chat-versus-group choice in onClick.
        return onNetMembers.size() + offNetRecipients.size();
    }

    /**
     * Change the avatar selection.
     *
     * @param avatarSelected true if the avatar is selected, false otherwise
     */
    private void setAvatarSelected(boolean avatarSelected) {
        // Every change repaints the highlight at once, so the flag and the avatar strip stay in
        // step.
        this.avatarSelected = avatarSelected;
        refreshAvatarSelection();
    }

    /**
     * Gets if any of the avatars is selected
     *
     * @return true if any of the avatars are selected, false otherwise
     */
    public boolean isAvatarSelected() {
        return avatarSelected;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 7 yields a loader; any other id returns null.
        Loader<Cursor> loader = null;
        switch(id) {
            case 7:
                loader = createFilterQueryProvider();
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onContactsLoaded(loader, data);
    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
        // Puts the fresh rows in, then reapplies any text still in the field so a reload does not
        // show the unfiltered list.
        contactAdapter.changeCursor(data);
        String filterText = searchField.getEditableText().toString();

        if (!TextUtils.isEmpty(filterText)) {
            applyFilterText(filterText);
        }

        contactAdapter.notifyDataSetChanged();
        // Dividers are turned back on once data is present.
        listView.setFooterDividersEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> contactCursorLoader) {
        // Drops the adapter's cursor when the loader is reset.
        contactAdapter.changeCursor(null);
        contactAdapter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean consumed = false;

        // The search action is always consumed and always hides the keyboard; a blank query after
        // trimming sends no request.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            UIHelper.KeyboardHelper.hideKeyboard(this, getWindow());

            String searchQuery = textView.getText().toString().trim();
            if (!TextUtils.isEmpty(searchQuery)) {
                new UserSearchRequest(searchQuery).send();
            }
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        // Message 4006 with a null payload reloads. With a list of thread keys it reloads only if
        // any key is a group. Example: two non-group keys lead to no reload, while one group key
        // restarts the loader and falls into the 1062 case.
        switch (msg.what) {
            case 4006:
                boolean shouldReload = true;
                if (msg.obj != null) {
                    shouldReload = false;
                    List<InboxManager.ThreadKey> threadKeyList = (List) msg.obj;
                    for (InboxManager.ThreadKey threadKey : threadKeyList) {
                        if (threadKey.isGroup()) {
                            restartContactLoader();
                            shouldReload = true;
                            break;
                        }
                    }
                }
                if (!shouldReload) {
                    break;
                }
                // falls through
            case 1062:
                restartContactLoader();
                break;

            case 1085:
                updateProgressIndicator();
                break;

            case 1101:
                // The payload is a String array of usernames; their cached small bitmaps are
                // evicted so the avatars are fetched again on the next redraw.
                for (String username : (String[]) msg.obj) {
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(username);
                }
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                break;

            case 4013:
                contactAdapter.notifyDataSetChanged();
                break;

            case 11701:
                // Clears the query before reloading, so the new rows are not narrowed by old text.
                clearSearchText();
                restartContactLoader();
                break;
        }

        // Every message, handled or not, also goes to the base class.
        return super.onSuccessMessage(msg);
    }

    private void restartContactLoader() {
        // Restarting with the same id throws away the old loader and calls onCreateLoader again,
        // which builds a fresh filter with the current group members.
        getSupportLoaderManager().restartLoader(7, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // True only when the edit removed one character and left the field empty. Example: "a" to
        // "" sets it, while "ab" to "a" clears it.
        pendingEmptyDelete = before == 1 && TextUtils.isEmpty(searchField.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-filters, and the cursor comes back after an avatar highlight hid it.
        applyFilterText(s.toString());
        searchField.setCursorVisible(true);
    }

    private void applyFilterText(String text) {
        // Any text change drops the avatar highlight and the previous remote status before
        // searching again.
        setAvatarSelected(false);
        searchState = null;

        contactSearchHelper.search(text);
        if (TextUtils.isEmpty(searchField.getEditableText().toString())) {
            clearSearchText();
        }

        // Passing this as FilterListener makes onFilterComplete run once the filtered rows are in
        // place.
        contactAdapter.getFilter().filter(text, this);
    }

    private void clearSearchText() {
        Editable filterText = searchField.getText();
        // Only acts on non-empty text. Clearing the Editable fires this TextWatcher, which
        // re-filters with empty text; the search controller is then reset and its footer shows a
        // plain SUCCESS status with no spinner.
        if (filterText.length() > 0) {
            filterText.clear();
            searchState = null;
            contactSearchHelper.reset();
            contactSearchHelper.showStatus(ContactSearchController.SearchResultCode.SUCCESS, errorFooterView);
            contactSearchHelper.showSpinner(false, errorFooterView);

            listView.setFooterDividersEnabled(true);
        }
    }

    @Override
    public void onStatusChanged(ContactSearchController.SearchResultCode searchResultCode) {
        // Re-runs the local filter with the trimmed text, since the filter takes extra rows from
        // this same controller, then shows the new status in the footer.
        contactAdapter.getFilter().filter(searchField.getEditableText().toString().trim(), this);
        this.searchState = searchResultCode;
        contactSearchHelper.showStatus(searchResultCode, errorFooterView);
        listView.setFooterDividersEnabled(false);
    }

    @Override
    public void onFilterComplete(int count) {
        // Toggles the footer spinner from the row count, shows dividers only for a failed search
        // status, and jumps back to the top of the list.
        contactSearchHelper.showSpinner(count > 0, errorFooterView);
        boolean isFooterVisible = searchState != null && searchState != ContactSearchController.SearchResultCode.SUCCESS;
        listView.setFooterDividersEnabled(isFooterVisible);
        listView.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The query is cleared on every pick, so the next search starts fresh.
        clearSearchText();
        MergedContactCursor cursor = contactAdapter.getContactCursor(position);
        switch (cursor.getCursorType()) {
            // Type 0 is a phone contact. A number that is not a valid US number can only be chosen
            // alone in a new message, where it opens a chat at once; otherwise an international
            // invite dialog names the contact, or the number from column 4 when the name is empty.
            case 0:
                boolean isValidNumber = MiscHelpers.PhoneNumberValidator.isValidUsNumber(cursor.getString(6));
                if(!isValidNumber) {
                    if (!isAddingToGroup() && getSelectedCount() == 0) {
                        toggleContactSelection(cursor, true);
                    } else {
                        final String name = UIHelper.NameUtil.joinNames(cursor.getString(1), cursor.getString(2));
                        final DialogFragment dialog = Dialog.createMessageDialogWithNegative(
                                getString(R.string.international_add_group_invite,
                                        TextUtils.isEmpty(name) ? IoUtils.AvatarLoader.formatNumber(
                                                cursor.getString(4),
                                                AppSettings.WlcSettings.getSelectedCountryCode()) : name), getString(R.string.invite),
                                0, getString(R.string.invite), getString(R.string.cancel));
                        Dialog.showDialog(getSupportFragmentManager(), dialog, "dialog_international_invite");
                    }
                } else {
                    // Valid US numbers are toggled like any other selection.
                    toggleContactSelection(cursor, false);
                }

                break;
            case 1:
                // A group row ends the screen at once, returning its group id and thread id
                // (column 0) to the caller.
                groupId = cursor.getString(26);
                final long threadId = cursor.getLong(0);
                Intent data = buildGroupResultIntent(groupId, threadId);
                setResult(RESULT_OK, data);
                finish();
                break;
            case 2:
            case 3:
                // Types 2 and 3 are on-net rows and are toggled into onNetMembers.
                toggleContactSelection(cursor, false);
                break;
        }
    }

    private void toggleContactSelection (MergedContactCursor cursor, boolean isAddToGroup) {
        // The row type alone decides the map and the key column: types 2 and 3 use column 2 and
        // onNetMembers, all others use column 6 and offNetRecipients.
        final boolean isOnNet = cursor.getCursorType() == 2 || cursor.getCursorType() == 3;

        final String recipientKey = isOnNet ? cursor.getString(2) : cursor.getString(6);
        final Map<String, ContactRecord> watchMap = isOnNet ? onNetMembers : offNetRecipients;

        // A key already present is deselected. A new pick is accepted only while fewer than 29 are
        // selected. Example: with 28 picked, a 29th is added; with 29 picked, the too-many error
        // dialog appears instead.
        if (watchMap.containsKey(recipientKey)) {
            watchMap.remove(recipientKey);
            removeAvatarView(recipientKey);
            updateDoneButton();
            contactAdapter.notifyDataSetChanged();
        } else if (getSelectedCount() < 29) {
            // Name columns differ by source: on-net rows use columns 3 and 4, off-net rows columns
            // 1 and 2.
            final String recipientFirstName = isOnNet ? cursor.getString(3) : cursor.getString(1);
            final String recipientTitle = isOnNet ? cursor.getString(4) : cursor.getString(2);

            String combinedName = UIHelper.NameUtil.joinNames(recipientFirstName, recipientTitle);
            final ContactRecord record;

            if (isOnNet) {
                // On-net records use the username both as key and as the last constructor
                // argument; type 3 rows are marked read and keep the contact as read, while other
                // on-net rows take their id from column 0.
                record = new ContactRecord(combinedName, recipientKey, System.currentTimeMillis(), 0, false, recipientKey);
                boolean imInboxContact = cursor.getCursorType() == 3;
                record.setRead(imInboxContact);
                final MangoContact contact = ContactRepository.readContact(cursor);
                if (!imInboxContact) {
                    contact.setId(cursor.getInt(0));
                }
                record.setContact(contact);
            } else {
                // Off-net contacts with no name fall back to their number as display name; the
                // record also carries the thread id from column 3 and the text from column 8.
                if (TextUtils.isEmpty(combinedName)) {
                    combinedName = recipientKey;
                }
                final String message = cursor.getString(8);
                final long threadId = cursor.getLong(3);
                record = new ContactRecord(combinedName, recipientKey, System.currentTimeMillis(), threadId, true, message);
                record.setRecipient(recipientKey);
                record.setSender(recipientFirstName);
                record.setTitle(recipientTitle);
                record.setBody(message);
            }

            watchMap.put(recipientKey, record);
            // With the direct-start flag the record goes straight to a chat and no avatar is
            // added; otherwise the avatar strip, Done button and list are updated.
            if (isAddToGroup) {
                startChatWithContact(record);
            } else {
                addAvatarView(recipientKey, combinedName, isOnNet);
                updateDoneButton();
                contactAdapter.notifyDataSetChanged();
            }
        } else {
            showTooManyContactsError();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addressing_facebook:
                // Each social button opens that network's special conversation through
                // SocialShareTask.
                startSocialShare(SocialApplication.FACEBOOK, SpecialConversation.FACEBOOK_CONVERSATION);
                break;
            case R.id.addressing_twitter:
                startSocialShare(SocialApplication.TWITTER, SpecialConversation.TWITTER_CONVERSATION);
                break;
            case R.id.addressing_instagram:
                startSocialShare(SocialApplication.INSTAGRAM, SpecialConversation.INSTAGRAM_CONVERSATION);
                break;
            case R.id.done_create_group_button:
                // When IoUtils.AudioFeature.isNetworkConnected() is false, nothing is sent and the
                // network error alert is shown. Group editing always adds the selection to the
                // group, whatever the count. Otherwise two or more recipients create a group and
                // one opens a single chat.
                if(!IoUtils.AudioFeature.isNetworkConnected()) {
                    showNetworkErrorAlert();
                } else if (isAddingToGroup()) {
                    List<NamedParcelable> contacts = getSelectedContacts();
                    new CreateGroupTask(threadId)
                            .execute(contacts.toArray(new NamedParcelable[contacts.size()]));
                } else if (getSelectedCount() > 1) {
                    trackAndCreateGroup();
                } else {
                    startSingleContactChat();
                }
                break;
            case R.id.search_filter:
                // A tap on the field only makes the cursor visible again.
                searchField.setCursorVisible(true);
                break;
        }
    }

    private void startSocialShare(SocialApplication socialNetwork, SpecialConversation conversation) {
        // The share thread is looked up or created off the main thread.
        new SocialShareTask(conversation, socialNetwork).execute();
    }

    @Override
    public void onDialogButtonClicked(int button, DialogFragment fragment) {
        // Dialog results are routed by fragment tag. For the off-net invite, a positive click
        // sends the address stored in the dialog arguments by startChatWithContact.
        if ("dialog_invite_offnet".equals(fragment.getTag())) {
            if (DialogInterface.BUTTON_POSITIVE == button) {
                new OffnetInviteTask(getSupportFragmentManager(), this, fragment.getArguments().getString("extra_dialog_address")).execute();
            }
        } else if ("dialog_delete_and_leave_group".equals(fragment.getTag())) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // The thread id was put in the dialog arguments by onItemLongClick.
                leaveGroupThread(fragment.getArguments().getLong("thread_id"));
            } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                fragment.dismiss();
            }
        } else if ("dialog_international_invite".equals(fragment.getTag())) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // A positive click on the international invite hides the keyboard and starts the
                // share-username flow with an invite text.
                UIHelper.KeyboardHelper.hideKeyboard(this, getWindow());
                new MiscHelpers.ShareUsernameHelper.ShareUsernameTask(this, getSupportFragmentManager(), this, false,
                        InviteTextRequest.InvitePurpose.OTHER_TEXT_ONLY).execute();
            }
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // Default empty implementation.
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        // Default empty implementation.
    }

    @Override
    public void onInviteRemoved(String phoneNr) {
        // Removes the avatar and the map entry for the address, closes the bubble and relabels the
        // Done button.
        removeAvatarView(phoneNr);
        removeSelectedContact(phoneNr);
        bubblePopup.dismiss();
        updateDoneButton();
    }

    @Override
    public void onInviteCancelled(String phoneNr) {
        // Only closes the bubble; the selection is kept.
        bubblePopup.dismiss();
    }

    @Override
    public void onSendActionAppSelected(Intent sendIntent, String phoneNr) {
        Assertions.check(DebugFlags.enabled && sendIntent != null, "intent needs to be valid!");
        // Starts the intent of the app the user picked to send the invite.
        startActivity(sendIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware search key opens the keyboard on the field and is consumed.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            UIHelper.KeyboardHelper.showKeyboard(getApplicationContext(), searchField);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addAvatarView(String address, String fullName, boolean isOnNet) {
        // Uses the application instance as context; the avatar loads by username for on-net picks
        // and by phone for off-net ones.
        MangoProfilePictureView avatarImageView = new MangoProfilePictureView(MangoApplication.getInstance());
        avatarImageView.setProfileSize(MangoProfilePictureView.ProfileSize.ADDRESSING_FILTER);
        avatarImageView.setContact(address, isOnNet ? ContactFactory.ContactType.USERNAME : ContactFactory.ContactType.PHONE, fullName);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.search_field_avatar_marginRight);

        // Appended at the end, so the last child is always the most recent pick, which backspace
        // removes first.
        avatarContainer.addView(avatarImageView, lp);

        // With eight or more avatars the strip scrolls to its end so the newest one is in view.
        if (avatarContainer.getChildCount() >= 8) {
            avatarScrollView.smoothScrollTo(avatarContainer.getWidth(), 0);
        }
        searchField.setCursorVisible(false);
        // Adding a pick drops any pending backspace highlight.
        setAvatarSelected(false);

        avatarImageView.setOnClickListener(new AddressingClickListener(this, address, fullName));
    }

    /** Accessors for the listeners and tasks of this screen. */
    public static void showAvatarBubbleFor(UnifiedMangoAddressingScreen screen, String address, String fullName, View view) {
        // Static entry points that let the click listener and tasks reach this screen's private
        // methods.
        screen.showAvatarBubble(address, fullName, view);
    }

    public static void openResultScreenFor(UnifiedMangoAddressingScreen screen, DataRecord group) {
        screen.openResultScreen(group);
    }

    private void showAvatarBubble(String address, String fullName, View view) {
        final int[] viewLocationLeft = new int[2];
        // Index 0 of the screen location is the avatar's left edge.
        view.getLocationOnScreen(viewLocationLeft);
        // An avatar cut off on the left is scrolled into view, with an extra margin, and clicked
        // again. Example: left edge at -20 with margin m scrolls by -(20 + m).
        if (viewLocationLeft[0] < 0) {
            final int scrollX = viewLocationLeft[0] - getResources().getDimensionPixelSize(R.dimen.avatar_scroll_view_scroll_value);
            avatarScrollView.smoothScrollBy(scrollX, 0);
            view.performClick();
        } else if (viewLocationLeft[0] + view.getMeasuredWidth() > UIHelper.ScreenUtil.getShortSide()) {
            int scrollX = UIHelper.ScreenUtil.getShortSide() - (viewLocationLeft[0] + view.getMeasuredWidth());
            scrollX = -scrollX;
            avatarScrollView.smoothScrollBy(scrollX, 0);
            view.performClick();
        } else {
            // The bubble is shown only when the avatar is fully on screen; it holds the address as
            // its tag for the invite callbacks.
            if(avatarBubble == null) {
                avatarBubble = new AddressingAvatarBubble(this);
            }
            avatarBubble.setVisibility(View.VISIBLE);
            avatarBubble.setText(fullName);
            avatarBubble.setTag(address);
            avatarBubble.setAvatarClickListener(this);

            // show popup
            int y = viewLocationLeft[1] + view.getHeight();
            int x = viewLocationLeft[0];

            // The bubble sits just below the avatar, flush with its left edge, with the arrow at
            // half the avatar's width.
            showBubblePopup(view, x, y, view.getMeasuredWidth() / 2);
        }
    }

    public void showBubblePopup(View anchorView, int xPos, int yPos, int arrowPos) {
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);

        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = xPos;
        wmParams.y = yPos;

        // A new popup on each call. Focusable, outside-touchable and with a background drawable,
        // so a tap outside closes it; the transparent color keeps only the bubble visible.
        bubblePopup = new PopupWindow(this);
        bubblePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubblePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubblePopup.setFocusable(true);
        bubblePopup.setTouchable(true);
        bubblePopup.setOutsideTouchable(true);
        ColorDrawable background = new ColorDrawable(MangoApplication.getCoreInstance().getResources().getColor(android
                .R.color.transparent));
        bubblePopup.setBackgroundDrawable(background);
        bubblePopup.setContentView(avatarBubble);

        // Points the bubble's arrow at the avatar's midpoint.
        avatarBubble.setArrowLocation(xPos, arrowPos);

        bubblePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, xPos, yPos);

        // let touches outside the popup pass through to the windows behind it
        FrameLayout container = (FrameLayout) avatarBubble.getParent();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.format = PixelFormat.TRANSPARENT;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(container, p);
    }

    private void removeAvatarView(String phoneNr) {
        // The address may be a username or a phone key. Only the first matching avatar is removed,
        // then the highlight is recomputed for the new last child.
        int childCount = avatarContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MangoProfilePictureView childView = (MangoProfilePictureView) avatarContainer.getChildAt(i);
            if (phoneNr.equals(childView.getAddress())) {
                avatarContainer.removeView(childView);
                refreshAvatarSelection();
                break;
            }
        }
    }

    private void removeLastSelectedAvatar() {
        // Null when no avatars remain. The last avatar is removed from the strip and its address
        // from whichever map holds it, and the new last avatar is highlighted, so a further
        // backspace removes it as well.
        MangoProfilePictureView lastAvatarView = getLastAvatarView();
        if (lastAvatarView != null) {
            lastAvatarView.setSelectedCircleVisible(true);
            avatarContainer.removeView(lastAvatarView);
            refreshAvatarSelection();
            removeSelectedContact(lastAvatarView.getAddress());

            lastAvatarView = getLastAvatarView();
            if (lastAvatarView != null) {
                lastAvatarView.setSelectedCircleVisible(true);
            }
        }
    }

    private MangoProfilePictureView getLastAvatarView() {
        // getChildAt(-1) returns null on an empty strip, which is how callers detect that nothing
        // is left.
        int lastAvatar = avatarContainer.getChildCount();
        return  (MangoProfilePictureView) avatarContainer.getChildAt(lastAvatar - 1);
    }

    private void refreshAvatarSelection() {
        // At most one avatar is highlighted: the last one, and only while avatarSelected is true.
        int childCount = avatarContainer.getChildCount();
        int lastVisibleChild = childCount - 1;
        for (int i = 0; i <= lastVisibleChild; i++) {
            ((MangoProfilePictureView) avatarContainer.getChildAt(i)).setSelectedCircleVisible((lastVisibleChild == i) && isAvatarSelected());
        }
    }

    public boolean removeSelectedContact(String recipientKey) {
        // Off-net is checked first; the return value tells whether either map held the key.
        boolean found = false;
        if (offNetRecipients.containsKey(recipientKey)) {
            offNetRecipients.remove(recipientKey);
            contactAdapter.notifyDataSetChanged();
            found = true;
        } else if (onNetMembers.containsKey(recipientKey)) {
            onNetMembers.remove(recipientKey);
            contactAdapter.notifyDataSetChanged();
            found = true;
        }
        return found;
    }

    private void updateDoneButton() {
        // The label tracks the count: hidden at 0, "done" at 1 (one chat), "continue" above 1 (new
        // group); group mode always shows "add to group".
        String textDone = null;
        switch(getSelectedCount()) {
            case 0:
                doneButton.setVisibility(View.GONE);
                break;
            case 1:
                doneButton.setVisibility(View.VISIBLE);
                textDone = isAddingToGroup() ? getString(R.string.add_to_group) : getString(R.string.done);
                doneButton.setText(textDone);
                break;
            default:
                doneButton.setVisibility(View.VISIBLE);
                textDone = isAddingToGroup() ? getString(R.string.add_to_group) : getString(R.string.button_continue);
                doneButton.setText(textDone);
                break;
        }
    }

    protected void showTooManyContactsError() {
        // The error text is formatted with 30 as the limit.
        DialogFragment df = Dialog.createMessageDialog(String.format(getString(R.string.error_too_many_selected_contacts_for_group, 30)), null);
        Dialog.showDialog(getSupportFragmentManager(), df, "dialog_error_max_users_selected");
    }

    public void showProgressDialog() {
        // Every task dismisses its progress dialog by the tag "dialog_invite_progress" set here.
        DialogFragment progressDialog = Dialog.createProgressDialogWithText(getString(R.string.loading), false);
        Dialog.showDialog(getSupportFragmentManager(), progressDialog, "dialog_invite_progress");
    }

    private void startSingleContactChat() {
        // Needs at least one pick; onClick calls it only when exactly one is selected, and an
        // on-net pick is preferred.
        ContactRecord recipient = getOnNetMembers().length > 0
                ? getOnNetMembers()[0] : getOffNetRecipients()[0];

        startChatWithContact(recipient);
    }

    private void startChatWithContact(ContactRecord recipient) {
        // A record with no contact attached, with invites enabled, gets an invite dialog, is
        // dropped from the selection and loses its avatar. Any other record opens a chat thread in
        // the background, and its thumbnail is cached.
        if(recipient.getContact() == null && offnetInviteEnabled) {
            String firstName = UIHelper.NameUtil.joinNames(recipient.getSender(), recipient.getTitle());
            DialogFragment dialog = Dialog.createMessageDialogWithNegative(getString(offnetInviteStringId, firstName), getString(R.string.invite), 0, getString(R.string.invite), getString(R.string.ok));
            dialog.getArguments().putString("extra_dialog_address", recipient.getRecipient());
            Dialog.showDialog(getSupportFragmentManager(), dialog, "dialog_invite_offnet");
            offNetRecipients.remove(recipient.getKey());
            removeAvatarView(recipient.getKey());
            updateDoneButton();
        } else {
            new CreateContactThreadTask(recipient).execute();
            MessageHelper.cacheThumbnail(recipient);
        }
    }

    /**
     * Builds the group creation result
     * @param groupId the group id
     * @param threadId the thread id
     * @return the intent containing the resulted group
     */
    protected Intent buildGroupResultIntent(String groupId, long threadId)
    {
        // The same payload keys as the canvas branch of openResultScreen, so callers read both
        // results alike.
        Intent data = new Intent();
        Bundle payload = new Bundle();
        payload.putString("extra_group_id", groupId);
        payload.putLong("extra_thread_id", threadId);
        data.putExtra("extra_group_addressing_payload", payload);

        return data;
    }

    /**
     * Starts the group creation process
     */
    private void trackAndCreateGroup() {
        // These local arrays hide the map fields of the same names for the rest of the method.
        ContactRecord[] onNetMembers = getOnNetMembers();
        ContactRecord[] offNetRecipients = getOffNetRecipients();

        /**
         * Sending analytics data for the number of on-net/off-net group members
         */
        AnalyticsManager.getInstance().recordEventParam("Create Group - Done (before content creation)",
                "Number of on-net group members",
                "" + (onNetMembers.length > 20 ? "20+" : onNetMembers.length), false);

        // Counts above 20 are sent as the bucket "20+". Example: 25 on-net members report "20+",
        // while 3 report "3".
        AnalyticsManager.getInstance().recordEventParam("Create Group - Done (before content creation)",
                "Number of off-net recipients",
                "" + (offNetRecipients.length > 20 ? "20+" : offNetRecipients.length), true);

        // Invite mango users
        sendGroupInvites(onNetMembers, offNetRecipients);
    }

    /**
     * Finishes the UI screen and opens the result screen.
     * @param threadKey the thread key identifying the new group
     */
    private void openResultScreen(DataRecord threadKey) {
        // Outside the canvas flow the screen finishes and opens the conversation with the
        // pass-through payload. In the canvas flow the new group goes back as a result, with the
        // record's primary name as group id and its timestamp as thread id.
        Intent data = null;
        if(!fromUnaddressedCanvas) {
            finish();
            data = UIHelper.ConversationHelper.createConversationIntent(this, threadKey.getSecondaryName(), threadKey.getTimestamp(), threadKey.getPrimaryName(), threadKey.getPrimaryName());

            if(getIntent().hasExtra("bundle_payload"))
            {
                data.putExtra("bundle_payload", getIntent().getBundleExtra("bundle_payload"));
            }

            Bundle payload = new Bundle();
            payload.putBoolean("extra_from_addressing", true);
            data.putExtra("extra_optional_bundle", payload);
            startActivity(data);
        } else {
            data = new Intent();
            Bundle payload = new Bundle();
            payload.putString("extra_group_id", threadKey.getPrimaryName());
            payload.putLong("extra_thread_id", threadKey.getTimestamp());
            data.putExtra("extra_group_addressing_payload", payload);

            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("extra_should_reuse_canvas", true);
            resultBundle.putBoolean("extra_is_full_pop", isFullPop);
            resultBundle.putBoolean("extra_from_addressing", true);
            data.putExtra("extra_optional_bundle", resultBundle);
            if(getIntent().hasExtra("bundle_payload"))
            {
                data.putExtra("bundle_payload", getIntent().getBundleExtra("bundle_payload"));
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard as soon as the list starts a drag or fling.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                UIHelper.KeyboardHelper.hideKeyboard(this,  getWindow());
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onContactSelected(MangoContact contact) {
        // Only contacts that are not yet mango contacts are added.
        if (!contact.isMangoContact()) {
            new AddContactsTask(false).execute(contact);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on a group row asks to delete and leave it, with the thread id from column
        // 0. Type 2 returns false so the context menu can open; all other types are consumed
        // without action.
        boolean handled = true;
        MergedContactCursor cursor = contactAdapter.getContactCursor(position);
        switch (cursor.getCursorType()) {
            case 1:
                DialogFragment dialog = Dialog.createMessageDialogWithNegative(
                        String.format(getResources().getString(R.string.delete_and_leave_group_with_name),
                                UIHelper.ConversationHelper.getDisplayName(cursor, true)), "", -1,
                        getString(R.string.ok), getString(R.string.cancel));
                final long threadId = cursor.getLong(0);
                Bundle args = dialog.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putLong("thread_id", threadId);
                Dialog.showDialog(getSupportFragmentManager(), dialog, "dialog_delete_and_leave_group");
                break;
            case 2:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Uses the inbox context menu; only its delete item is handled below.
        inflater.inflate(R.menu.context_inbox, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retValue = true;

        if (R.id.delete_item == item.getItemId()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Deletes the pressed row's contact through AddContactsTask with the true flag.
            MergedContactCursor mergedCursor = contactAdapter.getContactCursor(info.position);
            MangoContact contact = ContactRepository.readContact(mergedCursor);
            new AddContactsTask(true).execute(contact);

        } else {
            retValue = super.onContextItemSelected(item);
        }

        return retValue;
    }

    /**
     * Invites the new mango users
     *
     * @param onNetUsers    a list of mango users
     * @param offNetRecipients a list of non-mango users
     */
    private void sendGroupInvites(NamedParcelable[] onNetUsers, NamedParcelable[] offNetRecipients) {
        // convert the new group members to ContactAddress
        List<ContactAddress> newMembers = new ArrayList<ContactAddress>();
        // On-net members get PHONE when isEnabled() is true and USERNAME otherwise; off-net
        // recipients use the constructor without a type. trackAndCreateGroup calls this only with
        // two or more picks, so the list is not empty there.
        ContactAddress.AddressType type;
        Pair<String, String> names;
        for (NamedParcelable recipient : onNetUsers) {
            names = UIHelper.NameUtil.splitNameParts(recipient.getName());
            type = recipient.isEnabled() ? ContactAddress.AddressType.PHONE : ContactAddress.AddressType.USERNAME;
            newMembers.add(new ContactAddress(recipient.getKey(), names.first, names.second, type));
        }
        for (NamedParcelable recipient : offNetRecipients) {
            names = UIHelper.NameUtil.splitNameParts(recipient.getName());
            newMembers.add(new ContactAddress(recipient.getKey(), names.first, names.second));
        }

        // invite the new members
        if (newMembers.size() > 0) {
            new unnamed.CreateGroupTask(this, newMembers).execute();
        }
    }

    private void leaveGroupThread(long threadId) {
        // Leaving the group runs in InviteTask with the thread id from the confirm dialog.
        new InviteTask(this, threadId).execute();
    }

    /**
     * Helper class for invoking threads for group invitations
     */
    class CreateGroupTask extends AsyncTask<NamedParcelable, Void, Void> {

        /**
         * Adds the selection to the group being edited. Enabled entries are sent as formatted
         * phone numbers, the rest as usernames, and the outer groupId is read on the worker
         * thread.
         */
        private long threadId;

        private CreateGroupTask (long threadId) {
            this.threadId = threadId;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(NamedParcelable... params) {
            return createGroupInBackground(params);
        }

        protected Void createGroupInBackground(NamedParcelable... params) {
            List<NamedParcelable> contacts = new ArrayList<NamedParcelable>(Arrays.asList(params));
            List<ContactAddress> newMembers = new ArrayList<ContactAddress>();
            ContactAddress.AddressType type;
            Pair<String, String> names;
            for (NamedParcelable recipient : contacts) {
                names = UIHelper.NameUtil.splitNameParts(recipient.getName());
                if(recipient.isEnabled()) {
                    newMembers.add(new ContactAddress(IoUtils.AvatarLoader.formatPhoneNumber(recipient.getKey(), true),
                            names.first, names.second, ContactAddress.AddressType.PHONE));
                } else {
                    newMembers.add(new ContactAddress(recipient.getKey(), names.first,
                            names.second, ContactAddress.AddressType.USERNAME));
                }
            }
            GroupsHelper.addGroupMembers(groupId, threadId, newMembers);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishGroupCreation(aVoid);
        }

        protected void finishGroupCreation(Void aVoid) {
            Dialog.dismissDialog(getSupportFragmentManager(), "dialog_invite_progress");
            // Finishes with RESULT_OK and no data; the caller only learns that the add ran.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Creates the conversation thread for a social network share
     */
    class SocialShareTask extends AsyncTask<Void, Void, Long> {

        /**
         * Social share thread task: the option bundle is built when the task is constructed, so it
         * holds the canvas flags as they were when the button was pressed.
         */
        private SocialApplication socialNetwork;

        private Bundle optionalBundle;
        private SpecialConversation conversation;

        private SocialShareTask(SpecialConversation conversation, SocialApplication socialNetwork) {
            this.conversation = conversation;
            this.socialNetwork = socialNetwork;

            optionalBundle = new Bundle();
            optionalBundle.putBoolean("extra_should_reuse_canvas", fromUnaddressedCanvas);
            if(fromUnaddressedCanvas) {
                optionalBundle.putBoolean("extra_is_full_pop", isFullPop);
            }
            optionalBundle.putBoolean("extra_from_addressing", true);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Long doInBackground(Void... params) {
            return createSenderThread(params);
        }

        protected Long createSenderThread(Void... params) {
            // Finds the thread for the network's sender id and name, also passing whether that
            // network's app is installed.
            return MessageHelper.findMessageId(conversation.getSenderId(), conversation.getSenderName(UnifiedMangoAddressingScreen.this), MiscHelpers.ShareIntentHelper.isAppInstalled(socialNetwork));
        }

        @Override
        protected void onPostExecute(Long threadId) {
            openCreatedThread(threadId);
        }

        protected void openCreatedThread(Long threadId) {
            Dialog.dismissDialog(getSupportFragmentManager(), "dialog_invite_progress");

            // NOT_FOUND_ID leads to an error dialog naming the app, and the screen stays open.
            if (threadId == ConversationDatabase.NOT_FOUND_ID) {
                Dialog.showDialog(getSupportFragmentManager(),
                        Dialog.createMessageDialog(getResources().
                                        getString(R.string.share_application_not_found, socialNetwork.getAppName()), null),
                        "share_error_dialog_tag");
            } else {
                Intent data = new Intent();
                // Returns the thread id, sender name and sender id with the option bundle.
                data.putExtra("new_message_thread_id", threadId);
                data.putExtra("extra_optional_bundle", optionalBundle);
                data.putExtra("new_message_name", conversation.getSenderName(UnifiedMangoAddressingScreen.this));
                data.putExtra("new_message_phone_number", conversation.getSenderId());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Creates the conversation thread with a single contact
     */
    class CreateContactThreadTask extends AsyncTask<Void, Void, Long> {

        /**
         * Single-chat thread task: on-net is judged by whether the record has a contact, not by
         * which map held it.
         */
        private final ContactRecord recipient;
        private boolean isOnNet;

        private String address;
        private String displayName;

        private Bundle optionalBundle;

        private CreateContactThreadTask(ContactRecord record) {
            this.recipient = record;
            this.isOnNet = record.getContact() != null;

            // On-net threads use the contact's username and off-net threads the stored recipient
            // number.
            this.address = isOnNet ? record.getContact().getUsername() : record.getRecipient();

            optionalBundle = new Bundle();
            optionalBundle.putBoolean("extra_should_reuse_canvas", fromUnaddressedCanvas);
            if(fromUnaddressedCanvas) {
                optionalBundle.putBoolean("extra_is_full_pop", isFullPop);
            }
            optionalBundle.putBoolean("extra_is_on_net", isOnNet);
            optionalBundle.putBoolean("extra_from_addressing", true);

            // On-net chats also carry the full contact as a parcelable in the option bundle.
            if (isOnNet) {
                displayName = UIHelper.NameUtil.joinNames(record.getContact().getFirstName(),record.getContact().getLastName());
                optionalBundle.putParcelable("remote_contact_info", record.getContact());
            } else {
                displayName = UIHelper.NameUtil.joinNames(record.getSender(), record.getTitle());
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Long doInBackground(Void... params) {
            return createContactThread(params);
        }

        protected Long createContactThread(Void... params) {
            // Inserts the message and returns the id of the thread it lands in.
            return MessageHelper.insertMessage(address, isOnNet, displayName, recipient);
        }

        @Override
        protected void onPostExecute(Long threadId) {
            openContactThread(threadId);
        }

        protected void openContactThread(Long threadId) {
            Dialog.dismissDialog(getSupportFragmentManager(), "dialog_invite_progress");

            Intent data = new Intent();
            data.putExtra("extra_optional_bundle", optionalBundle);
            // The name is sent only when not empty; off-net results carry the phone number and
            // on-net results the username.
            if(!TextUtils.isEmpty(displayName))
            {
                data.putExtra("new_message_name",  displayName);
            }
            if(!isOnNet)
            {
                data.putExtra("new_message_phone_number",  address);
            } else {
                data.putExtra("extra_user_name", recipient.getContact().getUsername());
            }
            data.putExtra("new_message_thread_id", threadId);

            // The pass-through payload is attached only when the launching intent had one.
            if(payloadBundle != null)
            {
                data.putExtra("bundle_payload", payloadBundle);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
