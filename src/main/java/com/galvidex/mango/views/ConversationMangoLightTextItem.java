/*
 * Renders a styled text message inside the shared bubble frame. inflateContent adds a clickable,
 * link-aware text view and caps its width. On each bind, setValues lets the base class bind the
 * metadata, then reads a ThemeItem from the cursor and applies its background color, text color,
 * font, size, line spacing and padding, and finally fits the view to its text. As the code uses
 * them, the ThemeItem fields map as follows: image URL is the background color, URL is the text
 * color, description is the font code name, timestamp is a size override and title is the text.
 * Tapping the text toggles the metadata expansion.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import unnamed.FontManager2;
import android.text.method.LinkMovementMethod;
import unnamed.MiscHelpers;
import unnamed.UnsentMessageListener;
import unnamed.ThemeItem;

/**
 * Conversation bubble showing a light text message.
 */
public class ConversationMangoLightTextItem extends ConversationMangoBubbleItem
        implements View.OnClickListener {

    /**
     * Text view that holds the message. It is looked up in inflateContent and styled again on
     * every bind.
     */
    private LightPTextView messageText;

    /**
     * Creates a new instance.
     * @param context the context.
     * @param r the resend callback.
     * @param provider the group members provider.
     * @return the new instance.
     */
    public static ConversationMangoLightTextItem create(Context context,
                                        UnsentMessageListener r,
                                        GroupMembersProvider provider) {
        // Wires the resend and group member callbacks before the view is used.
        ConversationMangoLightTextItem c = new ConversationMangoLightTextItem(context);
        c.setResendListener(r);
        c.setGroupMembersProvider(provider);
        return c;
    }

    public ConversationMangoLightTextItem(Context context) {
        super(context);
    }

    @Override
    protected void inflateContent(ViewGroup container) {
        super.inflateContent(container);
        // Inflated into the bubble container, after which the text view is looked up.
        inflate(getContext(), R.layout.light_text_item_layout, container);
        messageText = (LightPTextView) findViewById(R.id.light_text_message);
        messageText.setOnClickListener(this);
        // Makes links in the text respond to touches. The click listener above toggles the
        // expansion.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        MiscHelpers.TextViewSizer.setMaxWidthForViews(getContext(), messageText);
    }

    /**
     * Binds the message at the cursor's position.
     * @param cursor the message cursor.
     * @param direction whether the conversation is a group chat.
     */
    @Override
    public void setValues(Cursor cursor, boolean direction) {
        // The base class binds the day header, metadata and layout first.
        super.setValues(cursor, direction);

        // read the data from the cursor
        ThemeItem item = (ThemeItem) UIHelper.MessageCursorHelper.parseRichMedia(cursor);

        // resetting
        messageText.setMinWidth(0);

        // Colors are parsed with parseColor, so a missing or bad value falls back to black.
        messageText.setViewBackgroundColor(parseColor(item.getImageUrl()));
        int color = parseColor(item.getUrl());
        messageText.setTextColor(color);
        messageText.setLinkTextColor(color);

        FontManager2.FontType font = FontManager2.FontType.getFontByCodeName(item.getDescription());

        // set typeface
        messageText.setTypeface(FontManager2.getInstance().getTypeface(font));
        messageText.setText(item.getTitle());

        // resetting text size
        int textSize = font.getFontSize();

        // A nonzero timestamp field overrides the font's default size. For example, 0 keeps the
        // font default, while 24 gives 24 sp.
        if(item.getTimestamp() != 0) {
            textSize = (int) item.getTimestamp();
        }

        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // spacing & padding
        // line spacing depends on the font

        float spacing = font.getLineSpacing();
        int top = getResources().getDimensionPixelSize(R.dimen.padding_small);
        int bottom = getResources().getDimensionPixelSize(R.dimen.padding_normal);

        // The spacing is added as extra line space with a multiplier of 1. Zero resets the spacing
        // left from an earlier bind.
        if(spacing != 0f) {
            messageText.setLineSpacing(spacing, 1f);
        } else {
            messageText.setLineSpacing(0f, 1f);
        }

        // and based on line spacing
        if(spacing < 0f) {
            top = getResources().getDimensionPixelSize(R.dimen.lighter_text_bubble_negative_line_space_padding_top);
            bottom = getResources().getDimensionPixelSize(R.dimen.lighter_text_bubble_negative_line_space_padding_bottom);
        } else if(spacing > 0f) {
            top = getResources().getDimensionPixelSize(R.dimen.lighter_text_bubble_positive_line_space_padding_top);
            bottom = getResources().getDimensionPixelSize(R.dimen.lighter_text_bubble_positive_line_space_padding_bottom);
        }

        // some fonts need different bubble paddings
        if(font == FontManager2.FontType.COURIER) {
            top = getResources().getDimensionPixelSize(R.dimen.padding_xxsmall);
            bottom = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        }

        // Only the vertical padding changes. The horizontal padding is kept.
        messageText.setPadding(messageText.getPaddingLeft(), top, messageText.getPaddingRight(), bottom);

        // Runs last, because the fit depends on the text, typeface, size and padding set above.
        MiscHelpers.TextViewSizer.fitViewsToText(getContext(), messageText);
    }

    @Override
    public void onClick(View v) {
        toggleExpansion();
    }
}
