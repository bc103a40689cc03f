/*
 * Fills one contact list row: initials, name, address line, picture, selection overlay, and an
 * optional add button whose clicks go to an OnAddClickListener along with the row's position.
 * bindContactFull chooses the picture source and the add-button state from its flags.
 * bindContactDetailed always loads the given picture, hides the add button and builds the address
 * line from a prefix and a formatted number. Both bind methods style the text according to
 * showAddButton, which is fixed per instance at construction.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.galvidex.coreui.view.ContactItemView;
import com.pop.messenger.R;

import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;
import unnamed.ThumbnailLoader;
import unnamed.UsernameContactLoader;

public class MangoContactItemView extends ContactItemView implements OnClickListener {

    private View aboveItemSeparator;

    public interface OnAddClickListener {
        void onAddClicked(MangoContactItemView contactItemView, int position);
    }

    private ImageView addButton;
    private OnAddClickListener listener;
    private int position;
    private boolean showAddButton;

    public MangoContactItemView(Context context) {
        super(context);
    }

    public MangoContactItemView(Context context, boolean showAddButton) {
        this(context);
        // Assigned after this(context) returns, so anything the superclass constructor runs sees
        // showAddButton as false.
        this.showAddButton = showAddButton;
    }

    @Override
    public void findViews() {
        super.findViews();

        // Clicks are handled by this row's own onClick, which dispatches on the view id.
        addButton = (ImageView) findViewById(R.id.iv_contact_add);
        addButton.setOnClickListener(this);

        // Kept even if null; bindContactFull checks it before use.
        aboveItemSeparator = findViewById(R.id.above_item_separator);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_list_item_view;
    }

    public void bindContact(String displayName, String address, String phoneNumber, boolean setInitials,
        boolean fromSearch, String picture, boolean isSelected) {
        // Same as bindContactFull with the separator hidden.
        bindContactFull(displayName, address, phoneNumber, setInitials, fromSearch, picture, false, isSelected);
    }

    public void bindContactFull(String displayName, String address, String phoneNumber, boolean setInitials,
            boolean fromSearch, String picture, boolean displaySeparator, boolean isSelected) {
        backgroundView.setVisibility(VISIBLE);
        initialsView.setVisibility(VISIBLE);
        setInitials(displayName);
        // Rows with the add button get a white container and fixed name and address colours;
        // otherwise only the name colour is set, and the background and address colour stay as
        // they were.
        if (showAddButton) {
            setTextStyle(true);
        }
        else {
            nameView.setTextColor(getResources().getColor(R.color.selector_text_color_normal_onnet));
        }

        if (aboveItemSeparator != null) {
            aboveItemSeparator.setVisibility(displaySeparator ? View.VISIBLE : View.GONE);
        }

        badgeView.setVisibility(GONE);
        // Shown only when setInitials and fromSearch are both false and address differs, ignoring
        // case, from the user's own number. address must then be non-null; if either flag is true,
        // the comparison is skipped.
        addButton.setVisibility(!setInitials && !fromSearch && !address.equalsIgnoreCase(ProfileManager.getInstance().getPingerNumber()) ? VISIBLE : GONE);

        if (TextUtils.isEmpty(displayName)) {
            nameView.setText(address);
            addressView.setVisibility(GONE);
        }
        else {
            nameView.setText(displayName);
            addressView.setText(address);
            addressView.setVisibility(VISIBLE);
        }

        // setInitials loads picture, fromSearch loads by address as a username, and otherwise a
        // thumbnail is loaded by phoneNumber; setInitials wins when both flags are set.
        if (setInitials) {
            loadPicture(picture);
        }
        else if (fromSearch) {
            loadUsernamePicture(address);
        }
        else {
            loadThumbnailPicture(phoneNumber);
        }

        setViewVisible(selectedOverlay, isSelected);
    }

    /**
     * Binds a contact without the '+' icon.
     */
    public void bindContactSimple(String name, String number, boolean isSelected, String profilePicture) {
        // number also serves as selectedPicture. Because showGivenName is false, the address line
        // is hidden, and profilePicture, passed as defaultNumberMessage, is never shown.
        final boolean showGivenName = false;
        final String optionalNumberLabel = null;
        bindContactDetailed(name, number, showGivenName, optionalNumberLabel, number, isSelected, profilePicture);
    }

    /**
     * Bind the contact to the views.
     *
     * @param displayName     any string
     * @param number          shown formatted when {@code displayName} is empty
     * @param showGivenName   whether the address line is shown
     * @param optionalPrefix  prefix of the address line
     * @param selectedPicture    cannot be {@link android.text.TextUtils#isEmpty(CharSequence) empty}; used for the picture and the address line
     * @param isSelected      whether or not the item is checked/selected
     * @param defaultNumberMessage shown in the address line when {@code selectedPicture} is not a valid number
     */
    public void bindContactDetailed(String displayName, String number, boolean showGivenName, String optionalPrefix, String selectedPicture, boolean isSelected, String defaultNumberMessage) {
        Assertions.require(DebugFlags.enabled && !TextUtils.isEmpty(selectedPicture), "cannot be empty!");

        backgroundView.setVisibility(VISIBLE);
        initialsView.setVisibility(VISIBLE);



        setInitials(displayName);
        loadPicture(selectedPicture);

        badgeView.setVisibility(GONE);
        addButton.setVisibility(GONE);
        // With showGivenName false the address view is hidden and its old text is left in place.
        addressView.setVisibility(showGivenName ? View.VISIBLE : View.GONE);
        nameView.setVisibility(View.VISIBLE);

        if (showAddButton) {
            // false gives a transparent container, unlike the white one bindContactFull uses.
            setTextStyle(false);
        }
        else {
            nameView.setTextColor(getResources().getColor(R.color.selector_text_color_normal_onnet));
        }

        // Show the contact's name, if available. Otherwise, show the formatted number.
        if (TextUtils.isEmpty(displayName)) {
            // The name fallback formats with the country code selected in settings, while the
            // address line below uses the profile's country code.
            String formattedIfUsNumber = IoUtils.AvatarLoader.formatNumber(number, AppSettings.WlcSettings.getSelectedCountryCode());
            nameView.setText(formattedIfUsNumber);
        }
        else {
            nameView.setText(displayName);
        }

        if (showGivenName) {
            final String formattedNumber;
            if (MiscHelpers.PhoneNumberValidator.isValidUsNumber(selectedPicture)) {
                formattedNumber = IoUtils.AvatarLoader.formatNumber(selectedPicture, ProfileManager.getInstance().getProfile().getCountryCode());
            }
            else {
                formattedNumber = defaultNumberMessage;
            }
            // Example: prefix "Home" with a valid US selectedPicture gives "Home: " plus the
            // formatted number, and otherwise "Home: " plus defaultNumberMessage; a null prefix
            // prints as "null".
            addressView.setText(optionalPrefix + ": " + formattedNumber);
        }

        setViewVisible(selectedOverlay, isSelected);
    }

    private void loadUsernamePicture(String username) {

        Assertions.require(DebugFlags.enabled && !TextUtils.isEmpty(username), "empty username");

        pictureView.setTag(null);
        CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(UsernameContactLoader.getInstance(), username, pictureView, android.R.color.transparent);
    }

    private void loadThumbnailPicture(String url) {
        // An empty or null url clears the image instead of loading, so no earlier picture stays in
        // the row.
        if (!TextUtils.isEmpty(url)) {
            pictureView.setTag(null);
            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(ThumbnailLoader.getInstance(), url, pictureView, android.R.color.transparent);
        }
        else {
            pictureView.setImageBitmap(null);
        }
    }

    /**
     * Sets the container background and both text colours, so every row styled here ends with the
     * same colours whatever it showed before.
     */
    private void setTextStyle(boolean withBackground) {
        final Resources resources = getResources();
        findViewById(R.id.container).setBackgroundColor(withBackground ? Color.WHITE : Color.TRANSPARENT);
        nameView.setTextColor(resources.getColor(R.color.mango));
        addressView.setTextColor(resources.getColor(R.color.list_item_address));
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled. The position reported is the one last passed to
        // setAddClickListener, and clicks are dropped while no listener is set.
        switch (v.getId()) {

            case R.id.iv_contact_add:
                if (listener != null) {
                    listener.onAddClicked(this, position);
                }
                break;
        }
    }

    public void setAddClickListener(OnAddClickListener onAddClickListener, int position) {
        listener = onAddClickListener;
        this.position = position;
    }
}
