/*
 * Binds inbox conversation rows from a cursor whose columns are read by fixed index. Each row
 * shows the conversation name or formatted address, a preview line made of a sender prefix plus
 * content, and an optional media preview path. The preview line depends on the message category,
 * and the prefix depends on whether the thread is a group and on the sender id. newView creates
 * one inbox item per row and attaches the preview-image listener, which bindView never replaces.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.InboxItemView;

import java.util.List;

public class CoreInboxCursorAdapter extends BaseCursorAdapter {
    /**
     * Handed to every item view created in newView.
     */
    protected OnPreviewImageClickListener listener;

    public interface OnPreviewImageClickListener {
        void onPreviewImageClick(long threadId, long id, String contentUrl, String type, String parts);
    }

    @Override
    public Object getItem(int position) {
        return getCursorAt(position);
    }

    public CoreInboxCursorAdapter(Context context, Cursor cursor, OnPreviewImageClickListener listener) {
        super(context, cursor, false);

        this.listener = listener;
    }

    public Cursor getCursorAt(int position) {
        return ((Cursor)super.getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The row id is cursor column 0, the same column bindView passes on as the message id.
        return getCursorAt(position).getLong(0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InboxItemView itemView = (InboxItemView) view;
        final int subscriberType = cursor.getInt(1);
        // Only subscriber type 2 is treated as a group here.
        final boolean isGroup = subscriberType == 2;

        String groupMembers = cursor.getString(24);
        // The participant count is the size of the parsed member list from column 24.
        List<GroupMember> list = GroupMember.parseList(groupMembers);
        int participantCount = list.size();

        final String conversationName =
                UIHelper.ConversationHelper.getDisplayName(cursor, isGroup);
        String address = cursor.getString(2);

        // Without a display name, a private conversation shows its formatted address.
        final String phoneNumber;
        if (TextUtils.isEmpty(conversationName) && !isGroup) {
            phoneNumber = IoUtils.AvatarLoader.formatNumber(address, AppSettings.WlcSettings.getSelectedCountryCode());
        } else {
            phoneNumber = conversationName;
        }

        final String sender;

        // senderId 401 gives the localized "you" prefix whether or not the thread is a group.
        final int senderId = cursor.getInt(9);
        if(!isGroup) {
            if(senderId == 401) {
                sender = context.getString(R.string.sender_you);
            } else {
                sender = "";
            }
        } else {
            if(senderId == 401) {
                sender = context.getString(R.string.sender_you);
            } else if(TextUtils.isEmpty(cursor.getString(27))) {
                String senderName = "";
                String senderNumber = cursor.getString(28);

                for (GroupMember groupMember : list) {
                    if(groupMember.getPrimaryAddress().equals(senderNumber)) {
                        senderName = groupMember.getFirstName() + " " + groupMember.getLastName();
                        break;
                    }
                }

                sender = senderName + ": ";
            } else {
                // In a group with column 27 filled, no prefix is added.
                sender = "";
            }
        }

        // The category picks the content text: 1001 is a picture placeholder or the trimmed body,
        // 1002 call-direction text, 1003 the voicemail string, 1004 column 19; any other value
        // runs the check with false and adds nothing after the prefix.
        final int category = cursor.getInt(14);
        boolean animated = false;
        String previewPath = "";
        String contentType = null;
        String contentMessage;

        StringBuilder contentBuilder = new StringBuilder().append(sender);
        switch(category) {
            case 1001: {
                String attachments = cursor.getString(15);
                if(!TextUtils.isEmpty(attachments)) {
                    contentBuilder.append(context.getString(R.string.picture_attachement));

                    // A preview path is taken only when senderId is 400, and only from the first
                    // media item.
                    if(senderId == 400) {
                        List<MediaObject> media = MediaObject.fromJsonArray(attachments);
                        if(media != null && media.size() > 0) {
                            MediaObject mediaObject = media.get(0);
                            previewPath = mediaObject.getLocalPath();
                        }
                    }
                } else {
                    contentBuilder.append(cursor.getString(11).trim());
                }
                break;
            }
            case 1002: {
                int callDirection = cursor.getInt(13);
                contentBuilder.append(context.getString(
                        UIHelper.ConversationHelper.getCallDirectionText(senderId, callDirection)));
                break;
            }
            case 1003: {
                contentBuilder.append(context.getString(R.string.voicemail));
                break;
            }
            case 1004: {
                contentType = cursor.getString(17);
                // Media handling is skipped for the free-style theme content type and whenever
                // senderId is not 400.
                if((senderId == 400) && !ContentType.FREE_STYLE_THEME.getContentTypeName().equals(contentType)) {
                    final String stringMedia = cursor.getString(16);
                    final double duration = cursor.getDouble(20);

                    // Animated only for GIF or video chat content with a positive duration in
                    // column 20.
                    if ((ContentType.GIF_CHAT.getContentTypeName().equals(contentType)
                            ||ContentType.VIDEO_CHAT.getContentTypeName().equals(contentType))
                            && duration > 0) {
                        animated = true;
                    }

                    if (!TextUtils.isEmpty(stringMedia)) {
                        // The parsed media is cast to the preview type, so the JSON in column 16
                        // must describe preview image media.
                        PreviewImageMedia media = (PreviewImageMedia) MediaObject.fromJson(stringMedia);
                        if (media != null) {
                            previewPath = media.getLocalPath();
                        }
                    }
                }
                // Column 19 is appended for every 1004 message, including those skipped by the
                // media branch above.
                contentBuilder.append(cursor.getString(19));
                break;
            }
            default: {
                Checks.require(false, "unknown category for message: " + category);
                break;
            }
        }

        contentMessage = contentBuilder.toString();

        final long timestamp = cursor.getLong(8);
        final int status = cursor.getInt(7);
        final long messageId = cursor.getLong(0);
        final long threadId = cursor.getLong(6);
        final int callDirection = cursor.getInt(13);
        final String groupRootId = cursor.getString(26);

        // previewPath stays "" and contentType stays null unless a branch above set them.
        itemView.bindConversation(
                messageId,
                groupRootId,
                threadId,
                phoneNumber,
                contentMessage,
                timestamp,
                status,
                address,
                previewPath,
                callDirection,
                contentType,
                animated,
                isGroup,
                participantCount
        );
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final InboxItemView itemView = new InboxItemView(context);
        // Attached once at creation, so recycled views keep the same listener across rebinds.
        itemView.setOnPreviewImageClickListener(listener);
        return itemView;
    }
}
