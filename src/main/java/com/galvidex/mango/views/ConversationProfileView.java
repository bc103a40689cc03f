/*
 * Shows the header for a conversation: a profile picture plus a name label, which starts hidden.
 * Exactly one of the three setters should be called to fill it for a group, an unaddressed draft
 * or a single contact; each setter makes the view visible. While the view is attached to a window
 * it is registered on the shared event hub. Through the hub it hides itself whenever the font
 * color picker reports that it is shown.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.hubs.CEventHub;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import java.util.List;

import unnamed.ContactFactory;
import unnamed.GroupMember;

public class ConversationProfileView extends LinearLayout
    implements ContentCreationFragment.BitmapCallback
{
    private PTextView nameText;
    private MangoProfilePictureView contactPicture;

    public ConversationProfileView(final Context context)
    {
        super(context);
        initView();
    }

    public ConversationProfileView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent means the layout's own root params are not applied, so
        // explicit WRAP_CONTENT params are passed to addView below.
        View view = inflater.inflate(R.layout.conversation_profile_layout, null, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);

        nameText = (PTextView) view.findViewById(R.id.group_or_contact_name);
        contactPicture = (MangoProfilePictureView) view.findViewById(R.id.contact_picture);

        contactPicture.setProfileSize(MangoProfilePictureView.ProfileSize.CONVERSATION);

        // Stays hidden until one of the set*Values methods or a hub event makes it visible.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep hub events from reaching a view
        // that is off screen.
        CEventHub.HUB.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        CEventHub.HUB.unregister(this);
    }

    @Override
    public void onBitmapReady(final Bitmap sourceBitmap, final int rotation, final boolean shouldMove)
    {

    }

    public PTextView getNameText()
    {
        return nameText;
    }

    public MangoProfilePictureView getContactPicture()
    {
        return contactPicture;
    }

    @Override
    public void setOnClickListener(final OnClickListener l)
    {
        // Clicks are routed to the two children instead of the container, so tapping either the
        // picture or the name fires the same listener.
        contactPicture.setOnClickListener(l);
        nameText.setOnClickListener(l);
    }

    /**
     * Receives the hub's "FontColorShown" event: the header is hidden while the picker is shown
     * and visible again when it closes.
     */
    @Handles("FontColorShown")
    public void onFontPickerVisibility(final boolean isShown)
    {
        setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    public void setGroupValues(List<GroupMember> newMembers, final String groupName)
    {
        contactPicture.setParticipants(newMembers, groupName);
        // For groups the picture shows the participants and the name label is hidden.
        nameText.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void setUnaddressedValues()
    {
        contactPicture.setUnknownUser();
        // With no recipient yet, the picture shows an unknown user and the label shows the "to"
        // string resource; the label's visibility is not changed here.
        nameText.setText(R.string.to);
        setVisibility(View.VISIBLE);
    }

    public void setSingleValues(final String sessionId, final boolean isContact, final String displayName)
    {
        // isContact picks the contact type: true maps to PHONE and false to USERNAME.
        contactPicture.setContact(sessionId, isContact ? ContactFactory.ContactType.PHONE : ContactFactory.ContactType.USERNAME, displayName);
        nameText.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }
}
