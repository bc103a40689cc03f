/*
 * Builds the shared frame of a conversation message row: a day header, a bubble container, time
 * and status metadata, an optional group sender name and avatar, and a resend marker. initViews
 * inflates the common layout and then calls inflateContent, so subclasses add their own body into
 * bubbleContainer. setValues binds the current cursor row, peeking at the previous row to decide
 * the day header and switching between the incoming and outgoing layouts only when the type
 * changes. A static list of attached bubbles, kept by the attach and detach callbacks, lets
 * toggleExpansion collapse the other bubbles when one expands. ScrollToBottomTask scrolls a
 * ListView parent when the last visible row expands.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import unnamed.AnimationHelper;
import unnamed.AppLogger;
import unnamed.BubbleClickListener;
import unnamed.ContactFactory;
import unnamed.MessageStatus;
import unnamed.MiscHelpers;

public abstract class ConversationMangoBubbleItem extends AbstractConversationItem {

    /**
     * Type last applied by applyMessageType. It starts at 0, so the first bind with any nonzero
     * type always runs the layout switch.
     */
    protected int                       messageType;
    public    ViewGroup                 bubbleContainer;
    protected View                      selectionOverlay;
    protected PTextView                 seenMeta;
    protected PTextView                 whenMeta;
    protected ImageView                 exclamationMark;
    /**
     * Whether the time and status metadata are currently shown. Only toggleExpansion flips it.
     */
    private   boolean                   expanded   = false;
    private   TextView                  dayStartLabel;
    private   PTextView                 senderName;
    private   MangoProfilePictureView   profilePicture;
    /**
     * Set by ScrollToBottomTask when it starts a smooth scroll. collapseIfExpanded reads and
     * clears it, skipping one collapse after a scroll that this bubble started.
     */
    private   boolean                   scrollPending;

    public ConversationMangoBubbleItem(Context context) {
        super(context);
    }

    /**
     * Passing null makes every registered bubble pass the exclusion check, so all of them
     * collapse.
     */
    public static void dismissAll() {
        dismissOthers(null);
    }

    /**
     * Compares with equals and collapses each registered bubble except the given one. Bubbles that
     * are not expanded are left untouched by collapseIfExpanded.
     */
    public static void dismissOthers(ConversationMangoBubbleItem except) {
        for(ConversationMangoBubbleItem item : bubbles) {
            if(except == null || !item.equals(except)) {
                item.collapseIfExpanded();
            }
        }
    }

    /**
     * Only rich media bubbles are touched, because they show the overlay on long-click rather than
     * through expansion.
     */
    public static void hideRichMediaOverlays() {
        for(ConversationMangoBubbleItem item : bubbles) {
            if (item instanceof ConversationMangoRichMediaItem) {
                item.hideSelectionOverlay();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guards against registering the same view twice if it is attached again before a detach.
        if(!bubbles.contains(this)) {
            bubbles.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing on detach keeps the static list from holding views that are no longer on
        // screen.
        bubbles.remove(this);
    }

    /**
     * A single runnable per bubble is reused as the end action of every expanding animation.
     */
    private Runnable scrollTask = new ScrollToBottomTask();
    /**
     * Static registry shared by all subclasses. Views enter it on attach and leave it on detach,
     * and dismissOthers and hideRichMediaOverlays iterate over it.
     */
    private static List<ConversationMangoBubbleItem> bubbles = new ArrayList<>();

    @SuppressWarnings("WrongConstant")
    @Override
    protected final void initViews() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setClipChildren(false);
        setClipToPadding(false);
        // The layout is inflated into this view first, because every findViewById below depends on
        // it.
        inflate(getContext(), R.layout.conversation_item_bubble_layout, this);
        bubbleContainer = (ViewGroup) findViewById(R.id.bubble_container);
        dayStartLabel = (TextView) findViewById(R.id.day_start_label);
        selectionOverlay = findViewById(R.id.bubble_selection_overlay);
        seenMeta = (PTextView) findViewById(R.id.light_text_seen_meta);
        whenMeta = (PTextView) findViewById(R.id.light_text_when_meta);
        senderName = (PTextView) findViewById(R.id.group_sender_name);
        profilePicture = (MangoProfilePictureView) findViewById(R.id.incoming_group_msg_profile_picture);
        profilePicture.setProfileSize(MangoProfilePictureView.ProfileSize.CONVERSATION);
        exclamationMark = (ImageView) findViewById(R.id.conversation_exclamation_mark);

        // set the maximal width for the two text views
        MiscHelpers.TextViewSizer.setMaxWidthForViews(getContext(), seenMeta, whenMeta);
        // Runs last, so subclasses can use bubbleContainer and the metadata views that have
        // already been looked up.
        inflateContent(bubbleContainer);
    }

    /**
     * Hook for the bubble body. The default adds nothing.
     */
    protected void inflateContent(ViewGroup container) {

    }

    @Override
    public void setValues(Cursor cursor, boolean groupChat) {
        // determine if we should show the day start label
        Calendar thisMsgTime = Calendar.getInstance();
        // Column 7 holds the message time in milliseconds.
        thisMsgTime.setTimeInMillis(cursor.getLong(7));
        boolean sameDay;

        // The first row has no predecessor, so its day header is always shown.
        if (cursor.getPosition() == 0) {
            sameDay = true;
        } else {
            // Steps back one row and then forward again, so that the later reads of columns 0, 4,
            // 5 and 8 to 30 come from this message.
            cursor.moveToPrevious();
            Calendar prevMsgTime = Calendar.getInstance();
            prevMsgTime.setTimeInMillis(cursor.getLong(7));
            cursor.moveToNext();

            // True when the year or day-of-year differs from the previous row in local time. For
            // example, 23:59 on Dec 31 followed by 00:01 on Jan 1 differs in year, so the header
            // is shown.
            sameDay = thisMsgTime.get(Calendar.YEAR) != prevMsgTime.get(Calendar.YEAR)
                    || thisMsgTime.get(Calendar.DAY_OF_YEAR) != prevMsgTime.get(Calendar.DAY_OF_YEAR);
        }

        dayStartLabel.setVisibility(sameDay ? View.VISIBLE : View.GONE);

        // set the day start text
        long timestamp = cursor.getLong(7);
        dayStartLabel.setText(formatDayLabel(timestamp));

        // set the time message
        String when = MiscHelpers.DateFormatHelper.formatMessageTime(getContext(), timestamp, false);


        // Column 5 is the message type. 401 selects the outgoing layout, and any other value
        // selects the incoming layout.
        int type = cursor.getInt(5);

        applyMessageType(type);

        // Type 401 fills seenMeta in every chat. Other types fill it only in group chats.
        if (type == 401) {
            bindSimpleText(cursor, groupChat, when);
        } else {
            bindText(cursor, groupChat, when);
        }

        // The sender name and avatar appear only for type 400 in group chats. They are hidden
        // otherwise, so recycled rows do not keep them.
        if(groupChat && type == 400) {
            senderName.setVisibility(View.VISIBLE);
            profilePicture.setVisibility(View.VISIBLE);
            String sender = cursor.getString(8);
            int senderRegame = cursor.getInt(9);
            String name = cursor.getString(10);
            // A value of 11 in column 9 means a phone contact. Anything else is treated as a
            // username.
            ContactFactory.ContactType senderType = senderRegame == 11 ? ContactFactory.ContactType.PHONE : ContactFactory.ContactType.USERNAME;
            senderName.setText(name);
            profilePicture.setContact(sender, senderType, name);
        } else {
            senderName.setVisibility(View.GONE);
            profilePicture.setVisibility(View.GONE);
        }

        // update exclamation mark visibility
        final int status = cursor.getInt(4);
        final long msgId = cursor.getLong(0);
        String msisdn = null;
        int regame = 0;

        // Columns 16 and 30 are read only for status 107. Other statuses give the listener null
        // and 0.
        if (status == 107) {
            msisdn = cursor.getString(16);
            regame = cursor.getInt(30);
        }
        // Statuses 107, 111 and 110 mark the bubble: zero left margin, half opacity and a visible
        // exclamation mark. Every case sets these values again, because views are recycled.
        boolean needToBeSent = status == 107 || status == 111 || status == 110;
        RelativeLayout.LayoutParams bubbleContainerParams = (RelativeLayout.LayoutParams)bubbleContainer.getLayoutParams();
        bubbleContainerParams.leftMargin = needToBeSent ? 0 : getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
        bubbleContainer.setLayoutParams(bubbleContainerParams);
        bubbleContainer.setAlpha(needToBeSent ? 0.5f : 1.0f);
        exclamationMark.setVisibility(needToBeSent ? View.VISIBLE : View.GONE);
        // A fresh listener on each bind carries this row's id, so a recycled view never resends an
        // earlier message.
        exclamationMark.setOnClickListener(new BubbleClickListener(this, msgId, msisdn, regame));
    }

    protected void toggleExpansion() {
        // An empty seenMeta is never animated, so it stays hidden in both directions.
        int textSize = seenMeta.getText().length();

        // Collapsing hides the overlay and animates the metadata out over 300 ms, with a hider
        // that runs at the end.
        if(expanded) {
            selectionOverlay.setVisibility(View.GONE);
            AnimationHelper.newAnimationChain()
                    .collapse(whenMeta, 300).fadeOut(whenMeta, 300).addOnEnd(AnimationHelper.createHider(whenMeta))
                    .start();

            if(textSize > 0) {
                AnimationHelper.newAnimationChain()
                        .collapse(seenMeta, 300).fadeOut(seenMeta, 300).addOnEnd(AnimationHelper.createHider(seenMeta))
                        .start();
            }
        } else {
            // if we are expanding the whenMeta then we need to hide the previously expanded meta
            selectionOverlay.setVisibility(View.VISIBLE);
            // Collapses the other expanded bubbles before this one expands.
            dismissOthers(this);

            AnimationHelper.AnimationChain animationChain = AnimationHelper.newAnimationChain().expand(whenMeta, 300).fadeIn(whenMeta, 300).addOnStart(AnimationHelper.createShower(whenMeta));

            // if the item is the last visible and it is expanded then we need to schedule a scroll to bottom after
            // the animation ends. Only done when the parent is a ListView
            if(isLastVisibleItem()) {
                animationChain.addOnEnd(scrollTask);
            }

            animationChain.start();

            if(textSize > 0) {
                AnimationHelper.newAnimationChain()
                        .expand(seenMeta, 300).fadeIn(seenMeta, 300).addOnStart(AnimationHelper.createShower(seenMeta))
                        .start();
            }
        }

        // Flipped after the animations start. collapseIfExpanded relies on this flag to decide
        // whether to call back in.
        expanded = !expanded;

        // Type 400 positions whenMeta relative to the sender name. All other types align it to the
        // bubble's right edge.
        if (messageType == 400) {
            // When the sender name is hidden or has zero text size, whenMeta aligns to the
            // bubble's left edge and the method returns early. Passing 0 to addRule removes a
            // rule.
            if(senderName.getTextSize() == 0f || senderName.getVisibility() == View.GONE) {
                // if sender name is not visible then,
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) whenMeta.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.bubble_container);
                whenMeta.setLayoutParams(params);
                return;
            }

            // if it is incoming we might have an overlap with the sender name
            int metaLeft = whenMeta.getLeft();
            int senderRightLimit = senderName.getRight();
            if(metaLeft < senderRightLimit) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) whenMeta.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.group_sender_name);
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                whenMeta.setLayoutParams(params);
            }
        } else {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) whenMeta.getLayoutParams());
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bubble_container);
            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
            whenMeta.setLayoutParams(params);
        }
    }

    /**
     * Acts only when expanded. A pending scroll skips a single collapse, and the flag is cleared
     * in either case.
     */
    public void collapseIfExpanded() {
        if(expanded) {
            if(!scrollPending) {
                toggleExpansion();
            }
            scrollPending = false;
        }
    }

    public void hideSelectionOverlay() {
        selectionOverlay.setVisibility(View.GONE);
    }

    /**
     * Runs at the end of the expand animation queued by toggleExpansion.
     */
    class ScrollToBottomTask implements Runnable {
        private ScrollToBottomTask() {
        }

        @Override
        public void run() {
            // Checked again because the list may have scrolled during the 300 ms animation.
            if(isLastVisibleItem()) {
                ListView list = (ListView)getParent();

                // Scrolls only when the row's bottom lies past the list's bottom. It marks
                // scrollPending first, so the bubble skips one collapse.
                if(list != null && getBottom() > list.getBottom()) {
                    scrollPending = true;
                    list.smoothScrollToPosition(list.getPositionForView(ConversationMangoBubbleItem.this));
                }
            }
        }
    }

    // /// //
    // UTILS //
    // /// //

    public void sizeView(View view, double ratio) {
        // Width is the maximum text width, and height is that width divided by ratio, rounded. For
        // example, a width of 600 and a ratio of 1.5 give a height of 400.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = MiscHelpers.TextViewSizer.getMaxTextWidth(getContext());
        int height = (int)Math.round(width / ratio);

        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.height = height;
            params.width = width;
        }

        view.setLayoutParams(params);
    }

    /**
     * Rules are rewritten only when the type changes, since a recycled view keeps the rules of its
     * last layout.
     */
    private void applyMessageType(int type) {
        if(type != messageType) {
            if(type == 401) {
                layoutOutgoing();
            } else {
                layoutIncoming();
            }

            messageType = type;
        }
    }

    /**
     * Used for types other than 401. Outside group chats seenMeta is cleared, so toggleExpansion
     * leaves it hidden.
     */
    private void bindText(Cursor cursor, boolean groupChat, String time) {
        whenMeta.setText(time);

        if(groupChat) {
            seenMeta.setText(formatBody(cursor, true));
        } else {
            seenMeta.setText("");
        }
    }

    private void bindSimpleText(Cursor cursor, boolean groupChat, String time) {
        whenMeta.setText(time);
        seenMeta.setText(formatBody(cursor, groupChat));
    }

    /**
     * Group chats build the status from member names. Otherwise the status is read straight from
     * the cursor.
     */
    private String formatBody(Cursor cursor, boolean group) {
        return group ? MessageStatus.getStatusText(getContext(), cursor, ContactNames.get()) : MessageStatus.getCursorStatus(getContext(), cursor);
    }

    /**
     * Places the bubble to the right of the avatar and removes the parent-right rule set by
     * layoutOutgoing. seenMeta then aligns to the sender name's left edge.
     */
    private void layoutIncoming() {
        RelativeLayout.LayoutParams bubbleLayout = (RelativeLayout.LayoutParams) bubbleContainer.getLayoutParams();
        bubbleLayout.addRule(RelativeLayout.RIGHT_OF, profilePicture.getId());
        bubbleLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        bubbleContainer.setLayoutParams(bubbleLayout);

        RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) seenMeta.getLayoutParams();
        metaParams.addRule(RelativeLayout.ALIGN_LEFT, senderName.getId());
        metaParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        seenMeta.setLayoutParams(metaParams);
    }

    /**
     * Removes the avatar anchor and pins both the bubble and seenMeta to the parent's right edge.
     */
    private void layoutOutgoing() {
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubbleContainer.getLayoutParams();
        bubbleParams.addRule(RelativeLayout.RIGHT_OF, 0);
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bubbleContainer.setLayoutParams(bubbleParams);

        RelativeLayout.LayoutParams metaParams = (RelativeLayout.LayoutParams) seenMeta.getLayoutParams();
        metaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        metaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        seenMeta.setLayoutParams(metaParams);
    }

    /**
     * Only a ListView parent can report a last visible position. Any other parent gives false, so
     * no scroll is queued.
     */
    private boolean isLastVisibleItem() {
        Object parent = getParent();

        if(parent instanceof ListView) {
            ListView list = (ListView)parent;
            int thisPos = list.getPositionForView(this);
            return thisPos == list.getLastVisiblePosition();
        }

        return false;
    }

    /**
     * Returns today's label, yesterday's label or a "d MMM" date, uppercased. "Yesterday" is taken
     * as the calendar day that contains the moment 24 hours before now, compared by year and
     * day-of-year.
     */
    private String formatDayLabel(long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return getResources().getString(R.string.today).toUpperCase();
        } else {
            Calendar thisDay = Calendar.getInstance();

            thisDay.setTimeInMillis(timestamp);

            Calendar yesterday = Calendar.getInstance();

            yesterday.setTimeInMillis(System.currentTimeMillis() - 86400000L);

            boolean isYesterday = thisDay.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && thisDay.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);

            if (isYesterday) {
                return getResources().getString(R.string.yesterday).toUpperCase();
            } else {
                // Uses the default locale. The year is not part of the pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM");
                return formatter.format(timestamp).toUpperCase();
            }
        }
    }

    /**
     * A null or unparseable value gives black, and the parse failure is logged. A missing '#' is
     * added first, so "FF0000" and "#FF0000" both give red.
     */
    protected int parseColor(String color) {
        int ret = Color.BLACK;

        if(color == null) {
            return ret;
        }

        try {
            if(color.startsWith("#")) {
                ret = Color.parseColor(color);
            } else {
                String colorWithHash = "#" + color;
                ret = Color.parseColor(colorWithHash);
            }
        } catch (IllegalArgumentException e) {
            // ignore color
            AppLogger.getLogger().log(Level.SEVERE, "Bad color");
        }

        return ret;
    }
}
