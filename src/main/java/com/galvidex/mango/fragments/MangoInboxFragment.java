/*
 * Customizes the core inbox list: it hides the header and more-apps button, uses an
 * InboxCursorAdapter, and opens addressing or canvas screens with request code 7. Events reach it
 * two ways: EventBus id 11703, subscribed in registerEventHandlers, and CEventHub, which delivers
 * @Handles methods while the fragment is between onResume and onPause. Completed requests end in
 * onRequestCompleted, where 11703 reloads the list and 1059 sync results are scanned to count
 * off-network replies.
 */
package com.galvidex.mango.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.galvidex.mango.activities.CanvasCreationScreen;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.alronex.hub.Handles;

import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.BaseCursorAdapter;
import unnamed.CommunicationsRequest;
import unnamed.EventBus;
import unnamed.InboxCursorAdapter;
import unnamed.MessageSyncRequest;
import unnamed.MessageUtils;
import unnamed.RequestCallback;

public class MangoInboxFragment extends CoreInboxFragment implements RequestCallback {
    @Override
    public void registerEventHandlers() {
        super.registerEventHandlers();
        // Id 11703 is handled in onRequestCompleted as a forced inbox reload.
        EventBus.getInstance().subscribe(11703, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered only while resumed, so hub events such as
        // StartUnaddressedConversation reach it only then.
        CEventHub.HUB.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CEventHub.HUB.unregister(this);
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void launchIntent(int requestCode, View v, final Intent intent) {
        // The request code and view are ignored, and no result is awaited.
        startActivity(intent);
    }

    @Override
    protected boolean isMoreAppsButtonAvailable() {
        return false;
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        // The adapter starts with a null cursor, so it shows nothing until a cursor is supplied.
        return new InboxCursorAdapter(getActivity(), null);
    }

    @Override
    public void composeMessage() {
        Intent intent = new Intent(getActivity(), UnifiedMangoAddressingScreen.class);
        intent.putExtra("back_button_badge_visible", true);
        // Request code 7 is shared by every screen this fragment launches.
        startActivityForResult(intent, 7);
    }

    @Handles("StartUnaddressedConversation")
    public void startUnaddressedConversation(Intent intent) {
        // Marks the incoming intent as a deep link and attaches a bundle flag before starting it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_full_pop", true);
        intent.putExtra("extra_is_from_deep_link", true);
        intent.putExtra("extra_optional_bundle", bundle);
        super.startActivityForResult(intent, 7);
    }

    public void openCanvasCreation(Uri imageUri) {
        Intent intent = new Intent(getActivity(), CanvasCreationScreen.class);
        // The preset image extra is added only when a URI is given.
        if (imageUri != null) {
            intent.putExtra("preset_image_uri", imageUri);
        }

        startActivityForResult(intent, 7);
    }

    @Override
    protected void updateEmptyView() {

    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message msg) {
        switch (msg.what) {
            case 11703 :
                AppLogger.getLogger().info("MangoInboxFragment: onRequestCompleted(): WHAT_FORCE_RELOAD_INBOX");
                refreshList();
                break;
            case 1059:
                // The parent handles the sync result first; the reply counting below runs only for
                // non-error messages.
                super.onRequestCompleted(request, msg);
                if (!MessageUtils.isErrorMessage(msg)) {
                    // For a non-error 1059 message, msg.obj is cast to a SyncResult.
                    MessageSyncRequest.SyncResult syncResult = (MessageSyncRequest.SyncResult) msg.obj;
                    for (CommunicationsRequest.ChatItem chatItem : syncResult.getMessages()) {
                        switch (chatItem.getItemHolderType()) {
                            case SIMPLE_MESSAGE:
                                CommunicationsRequest.SimpleMessage newMessage = (CommunicationsRequest.SimpleMessage) chatItem;
                                // Counts only unflagged, unread, new, off-network simple messages;
                                // other item types are skipped.
                                if (!newMessage.isFlagged() && newMessage.getDeliveryMethod() == CommunicationsRequest.DeliveryMethod.OFFNET
                                        && newMessage.getMessageStatus() == CommunicationsRequest.MessageStatus.UNREAD
                                        && newMessage.isNewMessage()) {
                                    AnalyticsManager.getInstance().logWarehouseEvent("Offnet Replies", "Total offnet Replies");
                                    // A persisted flag ensures the unique-replier event is logged
                                    // once, until the setting is cleared.
                                    if (!MangoSettings.ReportingSettings.getUniqueOffNetRepliers()) {
                                        AnalyticsManager.getInstance().logWarehouseEvent("Offnet Replies", "Unique offnet Repliers");
                                        MangoSettings.ReportingSettings.setUniqueOffNetRepliers(true);
                                    }
                                }
                        }
                    }
                }
                break;
            default :
                super.onRequestCompleted(request, msg);
                break;
        }
    }

}
