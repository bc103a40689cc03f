/*
 * A settings header that shows a contact's photo, initials and two lines of name text, and can be
 * restyled as a plain header that does not respond to clicks. initViews inflates the layout,
 * caches the child views and makes the whole header clickable. The four bind methods differ only
 * in the BitmapSource they pick: a scaled large-picture loader, a username loader, a contact photo
 * loader or its database instance. Each of them posts an image task for this layout to the main
 * thread handler. The name setters fill the initials and both text lines independently of the
 * photo.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.SettingsViewLayout;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.util.Stack;

import unnamed.BitmapSource;
import unnamed.ContactHeaderClickListener;
import unnamed.ContactImageTask;
import unnamed.ContactPhotoLoader;
import unnamed.ScaledBitmapLoader;
import unnamed.UsernameContactLoader;

public class ContactHeaderLayout extends SettingsViewLayout
{

    protected TextView fullNameText;
    protected TextView userNameText;
    protected TextView initialsText;
    public ImageView iconView;

    public ContactHeaderLayout(Context context)
    {
        super(context);
    }

    public ContactHeaderLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_header_layout, this);

        iconView = (ImageView) findViewById(R.id.account_info_user_icon);
        initialsText = (TextView) findViewById(R.id.account_info_user_text);
        fullNameText = (TextView) findViewById(R.id.tv_full_name);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        setOnClickListener(new ContactHeaderClickListener(this));
    }

    public void bindAccount(String photoUrl)
    {
        Context applicationContext = MangoApplication.getInstance().getApplicationContext();
        // The loader is built from the application context at the large picture size.
        BitmapSource loader = ScaledBitmapLoader.getPictureLarge(applicationContext);
        postName(photoUrl, loader);
    }

    public void bindPhoneName(String phoneNumber)
    {
        postName(phoneNumber, UsernameContactLoader.getInstance());
    }


    public void bindNumber(String photoUrl)
    {
        postName(photoUrl, ContactPhotoLoader.getInstance());
    }


    public void bindNumberPhoto(String photoUrl)
    {
        postName(photoUrl, ContactPhotoLoader.getDatabaseInstance());
    }

    // Loads the image on the main thread through the given source; empty input is ignored
    private void postName(String photoUrl, final BitmapSource loader)
    {
        if (!TextUtils.isEmpty(photoUrl))
        {
            // Posting defers the task to a later turn of the main loop, even when called on the
            // main thread.
            MangoApplication.getInstance().getMainThreadHandler().post(new ContactImageTask(this, loader, photoUrl));
        }
    }

    public void setNames(String userName, String fullName)
    {

        // An empty or null user name shows a question mark in place of initials.
        if (!TextUtils.isEmpty(userName))
        {
            initialsText.setText(UIHelper.NameUtil.getInitials(userName));
        }
        else
        {
            initialsText.setText("?");
        }

        fullNameText.setText(userName);
        userNameText.setText(fullName);
    }

    public void setNamesWithFallbacks(String firstName, String lastName, String username)
    {
        // Initials come only from the first name; with no first name they are "?" even when a
        // username exists.
        String initials = TextUtils.isEmpty(firstName) ? "?" : UIHelper.NameUtil.getInitials(firstName);

        // The first non-empty values in order firstName, username, lastName fill the two lines
        Stack<String> lines = new Stack<String>();
        if (!TextUtils.isEmpty(lastName))
        {
            lines.push(lastName);
        }
        if (!TextUtils.isEmpty(username))
        {
            lines.push(username);
        }
        if (!TextUtils.isEmpty(firstName))
        {
            lines.push(firstName);
        }

        // The pushes went last name, username, first name, so the pops give first name, then
        // username, then last name. With first "Ann", no username and last "Lee", the lines read
        // Ann and Lee; with only a username, the second line is empty.
        fullNameText.setText(!lines.isEmpty() ? lines.pop() : "");
        userNameText.setText(!lines.isEmpty() ? lines.pop() : "");

        initialsText.setText(initials);
    }

    public void setSeparatorsVisibility(int visibility)
    {
        // The views are looked up on each call, and the arrow is toggled together with both
        // separators.
        ImageView topSeparator = (ImageView) findViewById(R.id.separator_top);
        ImageView bottomSeparator = (ImageView) findViewById(R.id.separator_bottom);
        ImageView disclosureArrow = (ImageView) findViewById(R.id.arrow);
        topSeparator.setVisibility(visibility);
        bottomSeparator.setVisibility(visibility);
        disclosureArrow.setVisibility(visibility);
    }

    public void applySeparatorMargins()
    {
        ImageView photoMask = (ImageView) findViewById(R.id.photo_mask);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // Clearing the tag and setting a transparent image leaves the photo blank beneath the
        // settings mask.
        iconView.setTag(null);
        iconView.setImageResource(android.R.color.transparent);
        photoMask.setImageDrawable(getResources().getDrawable(R.drawable.settings_user_photo_mask));
        // Removes the click listener set in initViews and the row background, and stops the main
        // layout mirroring the parent's pressed state.
        setOnClickListener(null);
        mainLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mainLayout.setDuplicateParentStateEnabled(false);
    }
}
