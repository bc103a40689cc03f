/*
 * Lets the user pick the members of a new group from a contacts list and returns the picks to the
 * caller. In onCreate a loader fills a ContactSelectionAdapter, and every edit to the input field
 * filters that adapter. Tapping a row toggles its selection, and the chosen names are shown as one
 * comma-separated line in the bottom bar, scrolled so the end of the line is visible. Two
 * event-bus messages either reload the contacts or redraw the rows. The finish button checks the
 * network, records analytics and then closes the screen with an OK result whose bundle holds the
 * two member arrays.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.activities.base.InviteActivity;
import com.galvidex.coreui.util.UIHelper;

import java.util.Arrays;
import java.util.logging.Level;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.ContactSelectionAdapter;
import android.support.v4.content.Loader;
import unnamed.ContactGroupCreateAdapter;
import unnamed.ContactsCursorLoader;
import unnamed.CoreService;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FontManager;
import unnamed.GroupMemberComparator;
import unnamed.IoUtils;
import unnamed.NamedParcelable;
import unnamed.ScrollToLastRunnable;

public class CoreGroupCreateScreen extends InviteActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The same id is used by initLoader, restartLoader and onCreateLoader; onCreateLoader fails
     * its check on any other id.
     */
    protected static final int LOADER_CONTACTS_LIST = 7;
    public ListView addressList;
    public EditText inputField;
    protected Button finishButton;
    protected RelativeLayout bottomLayout;
    protected ContactSelectionAdapter adapter;
    protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private TextView selectedContactsView;
    private ImageView deleteInputView;
    /**
     * The pending fields are set in onItemClick only when a row is picked while filter text is
     * typed, just before that text is cleared.
     */
    private String pendingSelectionName = null;
    private String pendingSelectionTag = null;
    private boolean pendingSelectionOnNet = false;
    /**
     * Starts at -1 and is read or written only through the two static accessors below.
     */
    private int selectedPosition = -1;
    /**
     * One listener instance is shared by every filter call.
     */
    private FilterCompleteListener filterListener = new FilterCompleteListener();

    // Static accessors for the selected list position
    public static int getSelectedPosition(CoreGroupCreateScreen screen) {
        return screen.selectedPosition;
    }

    /**
     * Returns the position it was given, so a caller can assign and use the value in one
     * expression.
     */
    public static int setSelectedPosition(CoreGroupCreateScreen screen, int position) {
        screen.selectedPosition = position;
        return position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_group_create);
        // Must run before the adapter is attached, because addressList is assigned here.
        bindViews();
        adapter = createAdapter();
        // This provider is a separate ContactsCursorLoader instance from the one createLoader
        // returns.
        adapter.setFilterQueryProvider(createFilterQueryProvider());
        addressList.setAdapter(adapter);
        registerMessageListeners();
        registerForContextMenu(addressList);
        initLoaderCallbacks();
        Checks.require(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(), "user is not logged in!");
    }

    protected ContactSelectionAdapter createAdapter() {
        // The adapter starts with no cursor; rows appear only once deliverCursor swaps one in.
        return new ContactGroupCreateAdapter(this,null,29);
    }

    protected Loader<Cursor> createLoader() {
        return new ContactsCursorLoader(this,false);
    }

    protected FilterQueryProvider createFilterQueryProvider() {
        return new ContactsCursorLoader(this,false);
    }

    protected void initLoaderCallbacks() {
        loaderCallbacks = new CursorLoaderCallbacks();
        // initLoader reuses a running loader with this id if one exists, for example after a
        // configuration change, instead of creating a new one.
        getSupportLoaderManager().initLoader(LOADER_CONTACTS_LIST,null,loaderCallbacks);
    }

    protected void restartContactsLoader() {
        // restartLoader drops the current loader and calls onCreateLoader again, which also resets
        // the load timer.
        getSupportLoaderManager().restartLoader(LOADER_CONTACTS_LIST, null, loaderCallbacks);
    }

    protected void bindViews() {
        addressList = ((ListView) findViewById(R.id.lv_addresses));
        addressList.setOnItemClickListener(this);
        addressList.setDivider(getResources().getDrawable(R.drawable.separator));
        inputField = ((EditText) findViewById(R.id.et_input));
        inputField.addTextChangedListener(this);
        inputField.setTypeface(FontManager.getInstance().getRegularTypeface());
        finishButton = ((Button) findViewById(R.id.btn_finish_selection));
        finishButton.setOnClickListener(this);
        finishButton.setText(getDoneButtonText());
        deleteInputView = ((ImageView) findViewById(R.id.delete_et_input_image_view));
        deleteInputView.setOnClickListener(this);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        selectedContactsView = (TextView)findViewById(R.id.selected_contacts_text_view);
        selectedContactsView.setMovementMethod(new ScrollingMovementMethod());
    }

    protected void setProgressVisible(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    protected void registerMessageListeners() {
        EventBus.getInstance().register(1062, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(4013, this);
    }

    protected String getDoneButtonText() {
        return getString(R.string.done);
    }

    protected void configureActionBar() {
        super.configureActionBar();
        setActionBarTitle(getString(R.string.create_group_title));
    }

    protected void clearInput() {
        inputField.getText().clear();
    }

    /**
     * Message 1062 reloads the contacts and 4013 only redraws rows from the current cursor; every
     * message, handled or not, still goes to the base class, whose result is returned.
     */
    public boolean onSuccessMessage(Message message) {
        switch(message.what) {
            case 1062:
                restartContactsLoader();
                break;

            case 4013:
                adapter.notifyDataSetChanged();
                break;
        }
        return super.onSuccessMessage(message);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = adapter.getCursorAt(position);
        // Columns are read by fixed index (6 id, 1 and 2 name parts, 8 phone, 5 tag type, 3 photo
        // id), so the loader's column order must match.
        String memberId = cursor.getString(6);
        String name = UIHelper.NameUtil.joinNames(cursor.getString(1),
                cursor.getString(2));
        String phone = cursor.getString(8);
        int tagType = cursor.getInt(5);
        long photoId = cursor.getLong(3);
        // For example, a tag type of 3 gives onNet true, and 1 gives false; a blank joined name
        // falls back to the member id.
        boolean onNet = (tagType == 2 || tagType == 3);
        if (TextUtils.isEmpty(name))
            name = memberId;

        // A false return means the toggle was refused, and the max-users dialog is shown; the
        // bottom bar is shown only while at least one member is selected.
        if (adapter.toggleSelection(memberId, name, onNet, photoId, phone)) {
            adapter.notifyDataSetChanged();
            bottomLayout.setVisibility(adapter.getSelectionCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            showMaxUsersError();
        }
        // Clearing the input fires afterTextChanged, which filters with an empty string, so the
        // full list comes back after a pick made from filtered results.
        if (!TextUtils.isEmpty(inputField.getText()) && adapter.isSelected(memberId, onNet)) {
            pendingSelectionTag = memberId;
            pendingSelectionName = name;
            pendingSelectionOnNet = onNet;
            clearInput();
        }

        updateSelectedContacts();
    }

    protected void showMaxUsersError() {
        // The dialog text is formatted with the value 30.
        DialogFragment dialog = UIHelper.Dialog.createMessageDialog(String.format(getString(R.string.error_too_many_selected_contacts_for_group), Integer.valueOf(30)), null);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "dialog_error_max_users_selected");
    }

    protected void updateSelectedContacts() {
        // The array is sized from getSelectionCount, so that count must equal the sum of the two
        // arrays' lengths. A larger sum makes arraycopy throw, and a smaller one leaves null
        // entries for the sort.
        NamedParcelable[] members = new NamedParcelable[adapter.getSelectionCount()];
        NamedParcelable[] onNet = adapter.getSelectedContacts();
        NamedParcelable[] offNet = adapter.getSelectedGroups();
        System.arraycopy(onNet, 0, members, 0, onNet.length);
        System.arraycopy(offNet, 0, members, onNet.length, offNet.length);
        // The combined list is sorted, so the display order does not depend on which array a
        // member came from.
        Arrays.sort(members, new GroupMemberComparator(this));
        displaySelectedContacts(members);
    }

    private void displaySelectedContacts(NamedParcelable[] members){
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < members.length; i++) {
            text.append(formatContactName(members[i].getName()));
            if(i != members.length - 1) {
                text.append(", ");
            }
        }
        selectedContactsView.setText(text.toString());
        Paint textPaint = selectedContactsView.getPaint();
        int width = selectedContactsView.getMeasuredWidth();
        // This is the overflow past the view's width. For example, text measuring 500 px in a 300
        // px view gives 200, and scrolling by 200 keeps the last name visible.
        int textWidth = (int)(textPaint.measureText(text.toString()) - width);
        // When the view has not been measured yet, its width is 0, so the text is scrolled back to
        // the start.
        if(textWidth > 0 && width > 0) {
            selectedContactsView.scrollTo(textWidth, 0);
        } else {
            selectedContactsView.scrollTo(0, 0);
        }
    }

    protected String formatContactName(String name) {
        return name;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the keyboard on the input field and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            UIHelper.KeyboardHelper.showKeyboard(getApplicationContext(), inputField);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        deleteInputView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
    }

    public void afterTextChanged(Editable editable) {
        // Every edit, including one from clearInput, filters the list again.
        filterContacts(editable.toString());
    }

    protected void filterContacts(String filter) {
        adapter.getFilter().filter(filter.toString(), filterListener);
    }

    protected void finishSelection() {
        // onItemClick keeps on-net picks in the adapter's group selection, off-net ones in its contacts
        NamedParcelable[] onNetMembers = adapter.getSelectedGroups();
        NamedParcelable[] offNetMembers = adapter.getSelectedContacts();

        // Counts above 20 are reported as "20+": 25 is sent as "20+", while 20 is sent as "20".
        AnalyticsManager.getInstance().recordEventParam("Create Group - Done (before content creation)", "Number of on-net group members", (onNetMembers.length > 20) ? "20+" : String.valueOf(onNetMembers.length), false);
        AnalyticsManager.getInstance().recordEventParam("Create Group - Done (before content creation)", "Number of off-net recipients", (offNetMembers.length > 20) ? "20+" : String.valueOf(offNetMembers.length), true);

        Intent result = buildResultIntent(onNetMembers, offNetMembers);
        returnResult(result);
    }

    private Intent buildResultIntent(NamedParcelable[] onNetMembers, NamedParcelable[] offNet) {
        Intent result = new Intent();
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelableArray("extra_group_addressing_on_net_contact_list", onNetMembers);
        resultBundle.putParcelableArray("extra_group_addressing_off_net_contact_list", offNet);
        result.putExtra("extra_group_addressing_payload", resultBundle);
        return result;
    }

    protected void returnResult(Intent result) {
        // finish follows setResult, so the caller receives RESULT_OK with the payload bundle.
        setResult(RESULT_OK, result);
        finish();
    }

    public void onClick(View view) {
        if(view.getId() == R.id.btn_finish_selection) {
            // Without a network connection the alert is shown and the screen stays open with its
            // selection intact.
            if(!IoUtils.AudioFeature.isNetworkConnected()) {
                showNetworkErrorAlert();
            } else {
                finishSelection();
            }
        } else if(view.getId() == R.id.delete_et_input_image_view) {
            clearInput();
        }
    }

    class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Set when a load is created and read when its cursor arrives, to log the elapsed
         * milliseconds.
         */
        private long loadStartTime;

        private CursorLoaderCallbacks() {
        }

        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            switch(id) {
                case LOADER_CONTACTS_LIST:
                    AppLogger.getLogger().log(Level.INFO, "CoreGroupCreateScreen: started new message screen loading...");
                    loadStartTime = System.currentTimeMillis();
                    return createLoader();

                default:
                    // The check fails for any id other than the contacts loader.
                    Checks.require(false, "invalid loader id: " + id);
            }
            return null;
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor data) {
            AppLogger.getLogger().log(Level.INFO, "CoreGroupCreateScreen: finished contact loading after: " + (System.currentTimeMillis() - loadStartTime) + " ms. ItemCount: " + data.getCount());
            adapter.changeCursor(data);
            String filter = inputField.getEditableText().toString();
            // A fresh cursor arrives unfiltered, so any typed filter is applied again.
            if (!TextUtils.isEmpty(filter))
                filterContacts(filter);
            adapter.notifyDataSetChanged();
            setProgressVisible(false);
        }

        public void onLoaderReset(Loader loader) {
            AppLogger.getLogger().log(Level.INFO, "CoreGroupCreateScreen: loader reset, changing cursor to null");
            // The cursor is dropped when the loader resets, and the list is invalidated until a
            // new cursor arrives.
            adapter.changeCursor(null);
            adapter.notifyDataSetInvalidated();
        }

    }

    public class FilterCompleteListener implements Filter.FilterListener {
        private FilterCompleteListener() {
        }

        @Override
        public void onFilterComplete(int count) {
            // runOnUiThread runs the ScrollToLastRunnable at once if already on the UI thread, and
            // otherwise posts it there.
            runOnUiThread(new ScrollToLastRunnable(CoreGroupCreateScreen.this));
        }
    }
}
