/*
 * Lets the user choose which BuildType server the app uses. onCreate maps the stored API host to
 * savedServer, and the list shows every BuildType value with a check mark on selectedServer. The
 * save button is enabled only while the selection differs from the saved server. Saving opens a
 * yes/no dialog tagged "save_dialog", and a positive answer stores the selected server's API host
 * and then logs out through the base activity.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuildType;
import unnamed.SettingsStore;

public class ServerSupportScreen extends ListenerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UIHelper.Dialog.DialogCallback {

    /**
     * Stored as the row view's tag, so recycled rows reuse the title view without another
     * findViewById.
     */
    static class ServerViewHolder {

        CheckedTextView title;
    }

    class ServerListAdapter extends ArrayAdapter<BuildType> {

        private List<BuildType> servers;

        private LayoutInflater layoutInflater;

        public ServerListAdapter(Context context, List<BuildType> products) {
            super(context, R.layout.server_support_layout, products);
            servers = products;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * A recycled row is unchecked first, because it may still carry the check mark of the item
         * it showed before. The row is then checked only when its item is the same instance as
         * selectedServer, compared by reference.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServerViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ServerViewHolder();
                convertView = layoutInflater.inflate(R.layout.server_list_item, null);
                viewHolder.title = (CheckedTextView) convertView
                        .findViewById(R.id.tv_server_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ServerViewHolder) convertView.getTag();
                viewHolder.title.setChecked(false);
            }

            viewHolder.title.setText(servers.get(position).getName());
            if (servers.get(position) == selectedServer)
                viewHolder.title.setChecked(true);

            return convertView;
        }

    }

    private ServerListAdapter serverAdapter;

    private Button saveButton;

    private BuildType savedServer;

    private BuildType selectedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, because initViews starts selectedServer from it.
        savedServer = BuildType.fromString(SettingsStore.getInstance().getApiHost());
        setContentView(R.layout.server_support_layout);
        initViews();
    }

    private void initViews() {

        selectedServer = savedServer;
        serverAdapter = new ServerListAdapter(this, loadServers());

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(serverAdapter);
        list.setOnItemClickListener(this);

        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        updateSaveButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BuildType server = (BuildType) parent.getItemAtPosition(position);
        // Tapping the already selected server skips the refresh. Otherwise
        // notifyDataSetInvalidated makes the list redraw its rows so the check mark moves.
        if (server != selectedServer) {
            selectedServer = server;
            serverAdapter.notifyDataSetInvalidated();
        }

        updateSaveButton();
    }

    private List<BuildType> loadServers() {
        List<BuildType> servers = new ArrayList<BuildType>();
        for (BuildType g : BuildType.values()) {
            servers.add(g);
        }
        return servers;
    }

    /**
     * The comparison is by reference. Picking another server enables saving, and picking the saved
     * one again disables it.
     */
    private void updateSaveButton() {
        if (selectedServer == savedServer)
            saveButton.setEnabled(false);
        else
            saveButton.setEnabled(true);
    }

    @Override
    public void onDialogDismissed(DialogFragment fragmentDismiss) {
        // not used
    }

    @Override
    public void onDialogCancelled(DialogFragment fragmentDismiss) {
        // not used
    }

    @Override
    public void onDialogButtonClicked(int which, DialogFragment fragmentDismiss) {

        // Both the positive button and the "save_dialog" tag must match, because this callback
        // fires for any dialog the activity shows.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if ("save_dialog".equals(fragmentDismiss.getTag())) {
                SettingsStore.getInstance().setApiHost(selectedServer.getApiHost());
                super.performLogout();
            }
        }
    }

    private void showSaveConfirmDialog() {
        DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(
                getString(R.string.servers_change_message),
                getString(R.string.servers_change_title), -1,
                getString(R.string.yes), getString(R.string.no));
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "save_dialog");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_save) {
            showSaveConfirmDialog();
        }
    }
}
