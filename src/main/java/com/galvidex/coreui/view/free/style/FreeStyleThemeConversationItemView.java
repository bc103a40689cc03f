/*
 * Hosts one inbound or outbound free-style item view and drives its bubble styling and text
 * animation. The item view is created from viewType and carries a ValueHolder tag holding a
 * TextAnimator. bind recreates it when the font settings give a different direction. It then
 * copies the listeners and font settings onto the bubble and binds the message raw. Finally it
 * starts, stops or skips the TextAnimator, depending on disappearing ink, first bind,
 * drawCompletely and animationDone. onTouch shows a bubble-sized selection overlay while the
 * bubble is pressed.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.coreui.view.AbstractConversationItemView;

import unnamed.BubbleBitmapFactory;
import unnamed.FontSettings;
import unnamed.MessageLongClickListener;
import unnamed.R;
import unnamed.ResendListener;
import unnamed.TextAnimation;
import unnamed.TextAnimator;
import unnamed.TextMessage;
import unnamed.TextViewSource;
import unnamed.ValueHolder;

//The free style theme conversation item view; wraps an inbound or outbound item view
public class FreeStyleThemeConversationItemView extends LinearLayout implements View.OnTouchListener, TextViewSource {

    private Context context;
    private int viewType;
    private AbstractConversationItemView itemView;
    private ResendListener resendListener;
    private MessageLongClickListener itemLongClickListener;

    public FreeStyleThemeConversationItemView(Context context, int viewType) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        createItemView();
    }

    private void createItemView() {
        // viewType 400 selects the inbound view and every other value selects the outbound one,
        // and the casts in bind rely on this same test.
        if (viewType == 400) {
            itemView = new FreeStyleInboundConversationItemView(context);
        } else {
            itemView = new FreeStyleOutboundConversationItemView(context);
        }


        // Each new item view gets a fresh TextAnimator in its tag, so recreating the view replaces
        // the animator that bind and updateBubble read from the tag.
        ValueHolder vh = new ValueHolder();
        vh.setValue(new TextAnimator(true));
        itemView.setTag(vh);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps this layout at exactly one child.
        removeAllViews();
        addView(itemView, lp);
    }

    public AbstractConversationItemView getItemView() {
        return itemView;
    }

    public void bind(long messageId, FontSettings fontSettings, String subscriptMessage, long timestamp, TextMessage textMessage, int status, String messageText,
                     boolean option, boolean isExpired, int lang, boolean isFirst,
                     boolean animationDone, boolean drawCompletely) {

        // The direction from the font settings is compared with viewType. For example, a row built
        // with 400 that receives any other direction is rebuilt as an outbound view before
        // anything else is bound.
        if (this.viewType != fontSettings.getDirection()) {
            this.viewType = fontSettings.getDirection();
            createItemView();
        }

        final TextView bubbleView;
        ValueHolder bubbleViewHolder;


        bubbleViewHolder = (ValueHolder) itemView.getTag();

        bubbleViewHolder.setListener(fontSettings);


        // Only the outbound view receives the resend listener.
        if (this.viewType == 400) {
            bubbleView = ((FreeStyleInboundConversationItemView) itemView).getBubbleView();
        } else {
            bubbleView = ((FreeStyleOutboundConversationItemView) itemView).getBubbleView();
            ((FreeStyleOutboundConversationItemView) itemView).setResendListener(resendListener);
        }

        itemView.setItemLongClickListener(this.itemLongClickListener);

        final BubbleTextView v = (BubbleTextView) bubbleView;


        v.setThemeBackground(fontSettings.getThemeBackground());
        v.setDirection(fontSettings.getDirection());
        v.setTypeface(fontSettings.getTypeface());
        v.setTextColor(fontSettings.getFontColor());
        v.setTextSize(fontSettings.getFontSize());
        v.setMustDrawCompletely(drawCompletely);
        v.setOnTouchListener(this);

        final TextAnimator textAnimation = (TextAnimator) bubbleViewHolder.getValue();

        // typewriter is true only when three things hold: the animation is not done, the animator
        // reports it is running this animation type, and that type is TYPEWRITER. bindRaw receives
        // the flag.
        boolean typewriter = false;
        if (!animationDone && textAnimation.isAnimating(fontSettings.getAnimationType())) {
            typewriter = fontSettings.getAnimationType() == TextAnimation.TYPEWRITER;
        }

        itemView.bindRaw(messageId, subscriptMessage, timestamp, textMessage, status, messageText,
                option, isExpired, lang, typewriter);

        boolean disappearing_ink = fontSettings.getAnimationType() == TextAnimation.getTextAnimationByCode("disappearing_ink");

        itemView.setDisappearing(disappearing_ink);

        if (disappearing_ink) {

            // On the first bind of a disappearing-ink message, the animation stops and the theme
            // background is cleared so onDraw does not rebuild the bubble. A fixed poof drawable
            // with empty text is shown instead.
            if (isFirst) {
                textAnimation.stop(fontSettings.getAnimationType());
                v.setThemeBackground(null);
                v.setBackgroundResource(this.viewType == 400 ? R.drawable.fs_poof_bubble_inbound : R.drawable.fs_poof_bubble);
                v.setText("");
            } else {
                // Later binds start the animation only when it is not already running and the
                // bubble is drawn completely.
                if (!textAnimation.isAnimating(fontSettings.getAnimationType()) && drawCompletely) {
                    updateBubble(fontSettings, v, subscriptMessage);
                }
            }
        } else {
            // For other animations drawn completely, a done animation stops every animation.
            // Otherwise updateBubble restarts it when the animator runs a different type, or
            // starts it when nothing of this type runs. An incomplete draw only stops this type.
            if (drawCompletely) {
                if (animationDone) {
                    textAnimation.stopAll();
                } else if (!animationDone && textAnimation.isAnimating(fontSettings.getAnimationType()) &&
                        fontSettings.getAnimationType() != textAnimation.getAnimationType()) {
                    updateBubble(fontSettings, v, subscriptMessage);
                } else if (!animationDone && !textAnimation.isAnimating(fontSettings.getAnimationType())) {
                    updateBubble(fontSettings, v, subscriptMessage);
                }
            } else {
                textAnimation.stop(fontSettings.getAnimationType());
            }
        }
    }

    /**
     * Every animator field is set before start, so the animation runs on this bubble with the
     * message's id, direction and color.
     */
    private void updateBubble(FontSettings fontSettings, final TextView v, String subscriptMessage) {
        final ValueHolder bubbleViewHolder = (ValueHolder) itemView.getTag();
        final TextAnimator textAnimation = (TextAnimator) bubbleViewHolder.getValue();

        textAnimation.setMessageId(fontSettings.getMessageId());
        textAnimation.setMessageArg(fontSettings.getDirection());
        textAnimation.setTextView(v);
        textAnimation.setTextColor(fontSettings.getFontColor());
        textAnimation.start(fontSettings.getAnimationType());
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.bubble_text_view) {
                    // The overlay gets a bubble bitmap matching the pressed view's size; e.g. a
                    // 300 by 120 bubble gives a 300 by 120 overlay. An up or cancel event hides it
                    // again.
                    final ImageView selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
                    final Rect bounds = new Rect(0, 0, v.getWidth(), v.getHeight());
                    selectedView.setBackgroundDrawable(
                            new BitmapDrawable(BubbleBitmapFactory.getInstance()
                                    .createSelectedBubble(bounds, this.viewType))
                    );
                    selectedView.getLayoutParams().height = bounds.height();
                    selectedView.getLayoutParams().width = bounds.width();
                    selectedView.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.bubble_text_view) {
                    final ImageView selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
                    selectedView.setVisibility(View.GONE);
                }
                break;
        }

        // Returning false leaves the event to the bubble's own touch handling, so its long presses
        // still fire.
        return false;
    }

    public void setResendListener(ResendListener listener) {
        resendListener = listener;
    }

    public void setItemLongClickListener(MessageLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public TextView getTextView() {
        // Only inbound rows expose a subscript view, and outbound rows return null.
        return itemView instanceof FreeStyleInboundConversationItemView ? ((FreeStyleInboundConversationItemView) itemView).getSubscriptView() : null;
    }
}
