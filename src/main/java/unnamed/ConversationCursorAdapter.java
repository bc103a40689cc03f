package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.AbstractConversationItem;
import com.galvidex.mango.views.ConversationMangoLightTextItem;
import com.galvidex.mango.views.ConversationMangoRichMediaItem;
import com.galvidex.mango.views.ConversationSmtpLightTextItem;
import com.galvidex.mango.views.ConversationUnsupportedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter for conversation items. This class supports the items associated with
 * Mango text and rich messages.
 */
public class ConversationCursorAdapter extends CursorAdapterBase implements AbstractConversationItem.ConversationItemListener,
    AbstractConversationItem.ConversationItemClickListener,
    ConversationMangoRichMediaItem.RichBubbleItemClickListener {

    /**
     * Handles resend actions.
     */
    private UnsentMessageListener resendListener;

    /**
     * The group members provider of this adapter.
     */
    private AbstractConversationItem.GroupMembersProvider groupMembersProvider;

    /**
     * Ids of the SMTP entries collected by {@link #loadPendingIds()}.
     */
    private List<Integer> pendingIds;

    /**
     * The position of the item in the list.
     */
    private int position;

    /**
     * The {@link ItemActionListener} object.
     */
    private ItemActionListener listener;

    /**
     * Specifies whether the sender of each item needs to be displayed or not.
     * Used for group conversations.
     */
    private boolean showSender;

    private int selectedIndex = 0;

    /**
     * Basic constructor with a {@link android.content.Context}.
     *
     * @param context	The {@link android.content.Context} object.
     * @param showSender {@code true} if the sender of each item needs to be displayed.
     */
    public ConversationCursorAdapter(Context context, boolean showSender) {
        super(context);
        pendingIds = new ArrayList<>();
        this.showSender = showSender;
    }

    /**
     * Reconverts the object from {@link android.widget.CursorAdapter#getItem(int)} to
     * actual cursor pointing to the current item.
     *
     * @param position Adapter's position
     * @return	A {@link android.database.Cursor} object at the specified position.
     */
    public Cursor getCursorAt(int position) {
        return (Cursor) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getCursorAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so ItemType order must stay fixed and below
        // getViewTypeCount.
        Cursor cursor = getCursorAt(position);
        return getItemType(cursor).ordinal();
    }


    /**
     * Returns the object type for the item at current cursor position. The type depends on the message's
     * content type and version.
     *
     * @param cursor	A cursor pointing to a specific {@link android.view.View}.
     * @return	The {@link ItemType} of the current item.
     */
    public ItemType getItemType(Cursor cursor) {

        ItemType itemType = ItemType.UNSUPPORTED;

        // column 15 holds the content type: 1004 for rich messages, 1001 for SMTP replies
        switch (cursor.getInt(15)) {
            case 1004:

                String contentTypeName = cursor.getString(21);
                int version = cursor.getInt(22);

                Checks.require(DebugFlags.enabled && contentTypeName != null,
                        "content type should not be null for rich messages!");
                if (contentTypeName == null) {
                    break;
                }

                // A version above the supported one, such as 3 against 2, stays UNSUPPORTED, as
                // does a type name matching none of the three.
                if (contentTypeName.equals(ContentType.MANGO_IMAGE.getContentTypeName()) && (version <= ContentType.MANGO_IMAGE.getSupportedVersion())) {
                    itemType = ItemType.MANGO_IMAGE;
                } else if (contentTypeName.equals(ContentType.MANGO_VIDEO.getContentTypeName()) && (version <= ContentType.MANGO_VIDEO.getSupportedVersion())) {
                    itemType = ItemType.MANGO_VIDEO;
                } else if (contentTypeName.equals(ContentType.MANGO_LIGHT.getContentTypeName()) && (version <= ContentType.MANGO_LIGHT.getSupportedVersion())) {
                    itemType = ItemType.MANGO_LIGHT_TEXT;
                }

                break;

            case 1001:
                itemType = ItemType.SMTP_REPLIES;
                break;

            default:
                itemType = ItemType.UNSUPPORTED;
        }

        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ItemType value, so adding a constant adds a view type.
        return ItemType.values().length;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        AbstractConversationItem view = null;
        ItemType itemType = getItemType(cursor);

        // Every ItemType value has its own case; the view is then used directly below.
        switch (itemType) {

            case MANGO_LIGHT_TEXT:
                view = ConversationMangoLightTextItem.create(context, resendListener, this);
                break;

            case MANGO_IMAGE:
            case MANGO_VIDEO:
                boolean isVideo = (itemType == ItemType.MANGO_VIDEO);

                view = ConversationMangoRichMediaItem.create(context, resendListener, this, isVideo);
                ((ConversationMangoRichMediaItem) view).setRichBubbleItemClickListener(this);
                break;

            case SMTP_REPLIES:
                view = ConversationSmtpLightTextItem.create(context, resendListener, this);
                break;

            case UNSUPPORTED:
                view = ConversationUnsupportedItem.create(context, resendListener, this);
                break;

            default:
                break;
        }

        // Views keep the resend listener set at creation, so setResendListener must be called
        // before the list builds its views.
        view.setResendListener(resendListener);
        view.setGroupMembersProvider(groupMembersProvider);
        view.setConversationItemListener(this);
        return view;
    }

    @Override
    public void bindView(View bubbleView, Context context, Cursor cursor) {

        if (AbstractConversationItem.class.isAssignableFrom(bubbleView.getClass())) {

            AbstractConversationItem c = (AbstractConversationItem) bubbleView;

            // Runs on every reuse of a view, so per-row state comes from the cursor here rather
            // than from newView.
            c.setValues(cursor, showSender);
            c.setPositionInList(cursor.getPosition());

        } else {
            Checks.require(false, "Unknown item view type!");
        }
    }

    /**
     * Appends up to five ids from column 0 of rows whose column 15 is 1001: the first such row,
     * then every fifth. With such rows r0 to r30 it takes r0, r5, r10, r15 and r20. The list is
     * not cleared here, so a second call appends again.
     */
    public void loadPendingIds() {
        Cursor c = getCursor();

        if (c != null && c.moveToFirst()) {

            int count = 0;
            int skipped = 0;
            do {

                if (c.getInt(15) == 1001) {

                    if (0 == count || skipped == 4) {

                        // A row whose column 6 is longer than 320 characters is passed over
                        // without counting as skipped; continue still moves the cursor on, so the
                        // next matching row is tried instead.
                        if (c.getString(6).length() > 320) {
                            continue;
                        }

                        pendingIds.add(c.getInt(0));
                        ++count;
                        skipped = 0;
                    } else {
                        ++skipped;
                    }
                }

            } while (c.moveToNext() && count < 5);
        }
    }

    /**
     * Walks back from the last row; only the latest row whose column 4 is 105 decides. It yields
     * that row's position and column 7 when it has local media, a MANGO_LIGHT type or an SMTP link
     * with a local path, else (-1, -1).
     */
    public Pair<Integer, Long> getLastPositionInfo() {
        Cursor c = getCursor();

        if (c != null && c.moveToLast()) {
            int lastPosition;
            // Tracks the cursor position: the first pass decrements count to count - 1, the last
            // row.
            int discardPosition = c.getCount();

            do {

                --discardPosition;
                lastPosition= -1;

                if(105 == c.getInt(4)){

                    String msgMediaData = c.getString(19);

                    //old image or video
                    if (!TextUtils.isEmpty(msgMediaData)) {
                        PreviewImageMedia previewImageMedia = (PreviewImageMedia) PreviewImageMedia.fromJson(msgMediaData);
                        if (!TextUtils.isEmpty(previewImageMedia.getLocalPath())) {
                            lastPosition = discardPosition;
                        }
                    } else {
                        String contentTypeName = c.getString(21);

                        //new message
                        if (contentTypeName!= null && contentTypeName.equals(ContentType.MANGO_LIGHT.getContentTypeName())) {
                            lastPosition = discardPosition;
                        }
                        //smtp
                        else if(c.getInt(15) == 1001){
                            String linkContent = c.getString(17);
                            //link content not null
                            if(!TextUtils.isEmpty(linkContent)){
                                //check if media has local path already
                                MediaObject smtpMediaObject = MiscHelpers.MediaCursorHelper.getLinkPair(linkContent).first;
                                if(smtpMediaObject != null && !TextUtils.isEmpty(smtpMediaObject.getLocalPath())) {
                                    lastPosition = discardPosition;
                                }
                            }
                        }
                    }

                    //check position
                    if (lastPosition != -1) {
                        long messageId = c.getLong(7);
                        return new Pair<Integer, Long>(lastPosition, messageId);
                    } else {
                        return new Pair<Integer, Long>(-1, -1l);
                    }
                }
            } while (c.moveToPrevious());
        }

        return new Pair<Integer, Long>(-1, -1l);
    }

    /**
     * True when the last row's column 4 is 107, 110 or 111; false for an empty cursor.
     */
    public boolean isLastOpen() {
        Cursor c = getCursor();
        boolean canSend = true;

        if (c.moveToLast() && c.getCount() > 0) {

            if (c.getInt(4) == 107 ||
                    c.getInt(4) == 110 ||
                    c.getInt(4) == 111) {

                canSend = false;
            }
        }

        return !canSend;
    }

    /**
     * Position of the first row whose column 4 is 105, or -1; i moves in step with the cursor.
     */
    public int findFirstMatchIndex() {
        Cursor c = getCursor();

        int i = 0;

        if (c.moveToFirst()) {

            do {

                if (105 == c.getInt(4)) {
                    return i;
                }
                ++i;

            } while (c.moveToNext());
        }

        return -1;
    }

    /**
     * Finds an item with the desired attribute and returns
     * its position.
     *
     * @param message_id	The id of the desired {@link unnamed.Message}.
     * @return	If found, the position of the specified {@link unnamed.Message}.
     * 			If not found, -1.
     */
    public int findPosition(long message_id) {

        Cursor cursor = getCursor();

        if (cursor.moveToFirst()) {
            do {

                if (cursor.getInt(0) == message_id) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }

        return -1;
    }

    /* Getters and setters */

    public void setResendListener(UnsentMessageListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setGroupMembersProvider(AbstractConversationItem.GroupMembersProvider groupMembersProvider) {
        this.groupMembersProvider = groupMembersProvider;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Reports the position last given to setPosition; setListener must be called before any click
     * arrives.
     */
    @Override
    public void onItemClick() {
        listener.onItemClick(position);
    }

    @Override
    public void onItemLongClick() {
        listener.onItemLongClick(position);
    }

    /**
     * Enumerates the different {@link android.view.View} types supported.
     * Used for correct {@link android.widget.ListView} recycling.
     *
     */
    public enum ItemType {
        MANGO_LIGHT_TEXT, MANGO_IMAGE, MANGO_VIDEO, SMTP_REPLIES, UNSUPPORTED
    }

    /**
     * Receives click and long-click callbacks with the
     * position of the item.
     */
    public interface ItemActionListener {
        public void onItemClick(int position);
        public void onItemLongClick(int position);
    }
}
