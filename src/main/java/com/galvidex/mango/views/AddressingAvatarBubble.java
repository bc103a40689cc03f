package com.galvidex.mango.views;

import com.pop.messenger.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bubble shown under a recipient's avatar on the addressing screen: the recipient's name with
 * a remove button. Its tag is the recipient's address.
 */
public class AddressingAvatarBubble extends LinearLayout implements View.OnClickListener {

    public interface AvatarClickListener {
        void onInviteRemoved(String address);

        void onInviteCancelled(String address);
    }

    private final ImageView arrow;
    private final TextView nameText;
    private AvatarClickListener avatarClickListener;

    public AddressingAvatarBubble(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.addressing_avatar_bubble, this);
        arrow = (ImageView) findViewById(R.id.avatar_bubble_arrow);
        nameText = (TextView) findViewById(R.id.avatar_bubble_name);
        findViewById(R.id.avatar_bubble_remove).setOnClickListener(this);
        nameText.setOnClickListener(this);
    }

    public void setText(String name) {
        nameText.setText(name);
    }

    public void setAvatarClickListener(AvatarClickListener listener) {
        avatarClickListener = listener;
    }

    /** Points the arrow at {@code arrowPos} pixels from the bubble's left edge (the bubble sits at {@code xPos}). */
    public void setArrowLocation(int xPos, int arrowPos) {
        Drawable drawable = arrow.getDrawable();
        int arrowWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        params.leftMargin = Math.max(0, arrowPos - arrowWidth / 2);
        arrow.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (avatarClickListener == null) {
            return;
        }
        String address = (String) getTag();
        if (v.getId() == R.id.avatar_bubble_remove) {
            avatarClickListener.onInviteRemoved(address);
        } else {
            avatarClickListener.onInviteCancelled(address);
        }
    }
}
