/*
 * A support screen that attaches external click listeners to its buttons and handles dialog
 * callbacks. When the positive button is pressed on the dialog tagged "crash_app_dialog", it
 * throws CrashException on purpose. The rich and simple group-send listeners both receive the same
 * EditText holding the group id. Callbacks for other dialog tags are ignored.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.CrashDialogClickListener;
import unnamed.CreateGroupClickListener;
import unnamed.GroupMessageClickListener;
import unnamed.GroupsClickListener;
import unnamed.OpenRestrictionListener;
import unnamed.RichTextSendListener;

public class OtherSupportScreen extends ListenerActivity implements UIHelper.Dialog.DialogCallback {

    /**
     * Exception thrown on purpose from the crash dialog
     */
    class CrashException extends RuntimeException {

        /**
         * @param detailMessage the exception message
         */
        CrashException(String detailMessage) {
            super(detailMessage);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_support_layout);

        ((Button) findViewById(R.id.crashAppButton)).setOnClickListener(
                new CrashDialogClickListener(this));
        ((Button) findViewById(R.id.createGroupConv)).setOnClickListener(
                new CreateGroupClickListener(this));
        ((Button) findViewById(R.id.getGroups)).setOnClickListener(
                new GroupsClickListener(this));
        ((Button) findViewById(R.id.openBackgroundRestrictions)).setOnClickListener(
                new OpenRestrictionListener(this));

        // Shared by both send listeners, so both read the same group id field.
        final EditText groupIdEditText = (EditText) findViewById(R.id.send_group_id);
        ((Button) findViewById(R.id.sendGroupRich)).setOnClickListener(
                new RichTextSendListener(this, groupIdEditText));
        ((Button) findViewById(R.id.sendGroupSimple)).setOnClickListener(
                new GroupMessageClickListener(this, groupIdEditText));
    }

    @Override
    public void onDialogButtonClicked(int which, DialogFragment fragmentDismiss) {
        if ("crash_app_dialog".equals(fragmentDismiss.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Nothing here catches this, so the exception propagates out of the UI-thread
                // callback and, if uncaught further up, ends the app.
                throw new CrashException("Exception thrown on purpose");
            }
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment fragmentDismiss) {
        // NOP
    }

    @Override
    public void onDialogDismissed(DialogFragment fragmentDismiss) {
        if ("crash_app_dialog".equals(fragmentDismiss.getTag())) {
            // Only the crash dialog is dismissed here; other tags are left to their own handling.
            fragmentDismiss.dismiss();
        }

    }

}
