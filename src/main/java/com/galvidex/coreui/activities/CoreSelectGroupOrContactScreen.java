/*
 * Handles taps in a combined list of groups and contacts when picking who a message goes to. Taps
 * on header rows go to the parent class, and taps on adapter rows become a result intent. A group
 * row returns its group id, used as both the phone number and the group id, plus its thread id. A
 * contact row of type 2 or 3 gets or creates a conversation thread for its number and returns
 * that. Any other contact opens the contact by the id in column 3. The caller's "bundle_payload"
 * extra is copied into each returned intent.
 */
package com.galvidex.coreui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.Checks;
import unnamed.ConversationDatabase;
import unnamed.DebugFlags;
import unnamed.IoUtils;

public class CoreSelectGroupOrContactScreen extends CoreSendGroupAddressingScreen {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list's header rows go to the parent. The adapter's rows start after them.
        int headers = addressList.getHeaderViewsCount();
        if (position < headers) {
            super.onItemClick(parent, v, position, id);
        } else {
            // The adapter index is the list position less the header rows.
            Cursor cursor = adapter.getCursorAt(position - headers);

            // view type 1 is a group row, any other type is a contact row
            if (adapter.getItemViewType(position - headers) == 1) {
                String groupId = cursor.getString(26);
                long threadId = cursor.getLong(0);

                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(groupId), "groupId should never be empty here");
                Intent data = new Intent();
                data.putExtra("new_message_phone_number", groupId);
                data.putExtra("new_message_group_id", groupId);
                data.putExtra("new_message_thread_id", threadId);

                // Copies the caller's payload through so the screen that receives the result gets
                // it back unchanged.
                if (getIntent().hasExtra("bundle_payload")) {
                    data.putExtra("bundle_payload", getIntent().getBundleExtra("bundle_payload"));
                }

                // finishWithIntent picks the path: in send mode the intent goes to onSendIntent,
                // otherwise it becomes an OK result and the screen closes.
                finishWithIntent(data);

            } else {
                String phoneNumber = cursor.getString(6);
                String name = UIHelper.NameUtil.joinNames(cursor.getString(1), cursor.getString(2));
                String image = cursor.getString(8);
                int type = cursor.getInt(5);

                // Only these two contact types resolve to a message thread. Every other type goes
                // to the contact screen instead.
                boolean opensThread = type == 2 || type == 3;

                if (opensThread) {
                    // Declared outside the try so the finally block can reach it whether the
                    // lookup returns normally or throws.
                    ConversationDatabase db = null;
                    try {
                        db = ConversationDatabase.getInstance().open();
                        // The call returns a pair whose first element is the thread id. The phone
                        // number is passed twice, once as the address and once in the last
                        // argument.
                        long threadId = db.getOrCreateThreadForAddress(phoneNumber, 14, name, image, phoneNumber).first;

                        Intent data = new Intent();

                        // The name extra is left out when the first and last names join to an
                        // empty string.
                        if (!TextUtils.isEmpty(name)) {
                            data.putExtra("new_message_name", name);
                        }

                        data.putExtra("new_message_phone_number", phoneNumber);
                        data.putExtra("new_message_thread_id", threadId);

                        if (getIntent().hasExtra("bundle_payload")) {
                            data.putExtra("bundle_payload", getIntent().getBundleExtra("bundle_payload"));
                        }

                        // Runs inside the try, so the database is closed only after the result has
                        // been delivered or handed to onSendIntent.
                        if (!isSendMode()) {
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            onSendIntent(data);
                        }

                    } finally {
                        IoUtils.DbUtils.close(db);
                    }
                } else {
                    // Concatenating with "" turns the long id into its decimal text, so id 42
                    // becomes "42".
                    openContact("" + cursor.getLong(3), false);
                }
            }
        }
    }
}
