/*
 * Shows a placeholder bubble for message content this client cannot display. The bubble is sized
 * from the screen and canvas ratio, and its subscript view is given dialog text and a click
 * target. Both come from a JSON object stored in cursor column 6, with string resources and the
 * app's store page used as fallbacks.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.UnsentMessageListener;
import unnamed.UnsupportedItemClickListener;

public class ConversationUnsupportedItem extends ConversationMangoBubbleItem
{
    private SubscriptView subscriptView;

    public static ConversationUnsupportedItem create(final Context context, final UnsentMessageListener reSender,
                                                     final AbstractConversationItem.GroupMembersProvider groupMems)
    {
        ConversationUnsupportedItem item = new ConversationUnsupportedItem(context);
        item.setResendListener(reSender);
        item.setGroupMembersProvider(groupMems);
        return item;
    }

    public ConversationUnsupportedItem(final Context context)
    {
        super(context);
    }

    @Override
    protected void inflateContent(final ViewGroup contentView)
    {
        super.inflateContent(contentView);
        inflate(getContext(), R.layout.list_item_conversation_unsupported, contentView);
        subscriptView = (SubscriptView) findViewById(R.id.conversation_subscript);
    }

    @Override
    public void setValues(Cursor c, boolean isOutgoing)
    {
        super.setValues(c, isOutgoing);
        // The float cast avoids integer division; for example a short side of 1080 over a canvas
        // height of 1920 gives 0.5625 instead of 0.
        sizeView(bubbleContainer, (float) UIHelper.ScreenUtil.getShortSide() /
                MangoApplication.getInstance().getScreenConfig().canvasHeight);

        String title = null;
        String body = null;
        String buttonText = null;
        String url = null;

        String dbString = c.getString(6);
        if (TextUtils.isEmpty(dbString))
        {
            // With an empty column only this warning is logged; no dialog text or click listener
            // is set in this bind.
            AppLogger.getLogger().warning("ConversationUnsupportedItem: Empty subscript body! This should not happen...");
        }
        else
        {
            boolean fallback = false;
            try
            {
                JSONObject json = new JSONObject(dbString);
                // optString returns "" for any missing key, so a parsed object without these keys
                // yields empty strings, not null.
                title = json.optString("pop-up title");
                body = json.optString("pop-up body");
                buttonText = json.optString("Text on the button");
                url = json.optString("url");
            }
            catch (JSONException e)
            {
                AppLogger.getLogger().log(Level.SEVERE, e);
                fallback = true;
            }

            // Only a parse failure switches to the resource strings; url then stays null and falls
            // through to the store link below.
            if (fallback)
            {
                title = getResources().getString(R.string.unsupported_item_title);
                body = getResources().getString(R.string.unsupported_item_description);
                buttonText = getResources().getString(R.string.unsupported_item_button_text);
            }

            subscriptView.setDialogText(title, body, buttonText);

            if (TextUtils.isEmpty(url))
            {
                url = "market://details?id=".concat(PingerApplication.getInstance().getPackageName());
                AppLogger.getLogger().info("ConversationUnsupportedItem: url = " + url);
            }

            // The click listener receives this item and the final url.
            subscriptView.setOnClickListener(new UnsupportedItemClickListener(ConversationUnsupportedItem.this, url));
        }
    }

}
