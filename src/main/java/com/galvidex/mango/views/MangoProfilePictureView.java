/*
 * Shows a contact picture, or for groups two overlapping pictures, with initials, an icon or a
 * fixed image for special conversations. The view stays GONE from construction until setContact,
 * setParticipants or setUnknownUser makes it visible. setProfileSize must run before setContact or
 * setParticipants: it fills the Integer and Float size fields that setSecondaryVisible reads, and
 * a null one there throws on unboxing. Only the CONVERSATION size enables touch, which then shows
 * pressed overlays and clicks the view on release unless a special conversation is shown.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import java.util.List;

import unnamed.Assertions;
import unnamed.Checks;
import unnamed.CommunicationsRequest;
import unnamed.ContactFactory;
import unnamed.DebugFlags;
import unnamed.GroupMember;
import unnamed.ProfileManager;
import unnamed.SpecialConversation;

public class MangoProfilePictureView extends RelativeLayout implements OnTouchListener {

    /**
     * Each constant picks a set of dimension resources in setProfileSize; ADDRESSING_FILTER has no
     * two-picture size.
     */
    public enum ProfileSize {
        INBOX,
        CONVERSATION,
        ADDRESSING,
        GROUP_DETAILS,
        ADDRESSING_FILTER;
    }

    private MangoContactPictureView primaryPicture;
    private MangoContactPictureView secondaryPicture;
    private View primaryPressedState;
    private View secondaryPressedState;
    private ImageView selectedCircle;
    /**
     * Primary address of the last bind, returned by getAddress; for a named group this is the
     * group title.
     */
    private String address;
    /**
     * Set only by enableTouch, which only the CONVERSATION size calls, and never cleared, so a
     * later size change keeps touch on.
     */
    private boolean touchEnabled;
    /**
     * True while a special conversation image is shown; onTouch ignores touches then.
     */
    private boolean specialConversation;

    /**
     * Pixel sizes and margins, null until setProfileSize; setSecondaryVisible unboxes them, so
     * they must be set before any bind.
     */
    private Integer singleSize = null;
    private Integer doubleSize = null;
    private Integer marginTop = null;
    private Integer marginLeft = null;

    private boolean selected;

    /**
     * Font size
     */
    private Float fontSizeSingle = null;
    /**
     * Font size
     */
    private Float fontSizeDouble = null;

    public MangoProfilePictureView(Context context) {
        this(context, null);
    }

    public MangoProfilePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MangoProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Hidden until a bind method sets it VISIBLE.
        setVisibility(GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.mango_profile_picture_layout, this);
        primaryPicture = (MangoContactPictureView) findViewById(R.id.primary_contact_picture);
        secondaryPicture = (MangoContactPictureView) findViewById(R.id.secondary_contact_picture);
        primaryPressedState = primaryPicture.findViewById(R.id.pressed_state_view);
        secondaryPressedState = secondaryPicture.findViewById(R.id.pressed_state_view);
        selectedCircle = (ImageView) findViewById(R.id.selected_circle);
        // The primary picture is drawn over the secondary where the two overlap.
        primaryPicture.bringToFront();
    }

    /**
     * Sets a 1:1 conversation in the widget.
     */
    public void setContact(String address, ContactFactory.ContactType addressType, String name) {
        // All secondary values are null, so applyContact sees an empty secondary address and shows
        // a single picture.
        String secondaryIcon = null;
        ContactFactory.ContactType secondaryAddressType = null;
        String secondaryName = null;
        applyContact(address, addressType, name, secondaryIcon, secondaryAddressType, secondaryName, null);
    }

    /**
     * Sets a group conversation in the widget.
     */
    public void setParticipants(List<? extends GroupMember> participants, String groupTitle) {
        setParticipants(participants, groupTitle, null);
    }

    /**
     * Uses at most the first two participants. For a named group the primary is the title, with a
     * null type so applyContact treats it as an HTTP URL, and the secondary is the first
     * participant, or the ProfileManager profile when the list is empty. Without a title the first
     * participant is primary and the second is secondary; with no participants the ProfileManager
     * profile is shown alone. Example: [A, B] with no title shows A over B, while [A] shows A
     * alone.
     */
    public void setParticipants(List<? extends GroupMember> participants, String groupTitle, Bitmap groupAvatar) {
        String primaryAddress;
        ContactFactory.ContactType primaryAddressType = null;
        String primaryName = null;

        // Empty defaults mean no second picture unless a branch below fills them.
        String secondaryAddress = "";
        ContactFactory.ContactType secondaryAddressType = ContactFactory.ContactType.USERNAME;
        String secondaryName = "";

        boolean isNamedGroup = !TextUtils.isEmpty(groupTitle);
        // The size checks keep empty and one-member lists from indexing past the end; participants
        // itself must not be null.
        GroupMember participant0 = participants.size() > 0 ? participants.get(0) : null;
        GroupMember participant1 = participants.size() > 1 ? participants.get(1) : null;
        if (isNamedGroup) {
            primaryAddress = groupTitle;
            if (participant0 != null) {
                secondaryAddress = participant0.getPrimaryAddress();
                secondaryAddressType = toContactType(participant0.getAddressType());
                secondaryName = UIHelper.NameUtil.joinNames(participant0.getFirstName(), participant0.getLastName());
            } else {
                secondaryAddress = ProfileManager.getInstance().getUsername();
                secondaryAddressType = ContactFactory.ContactType.USERNAME;
                secondaryName = UIHelper.NameUtil.joinNames(
                        ProfileManager.getInstance().getProfile().getFirstName(), ProfileManager.getInstance().getProfile().getLastName());
            }
        } else if (participant0 != null) {
            primaryAddress = participant0.getPrimaryAddress();
            primaryAddressType = toContactType(participant0.getAddressType());
            primaryName = UIHelper.NameUtil.joinNames(participant0.getFirstName(), participant0.getLastName());
            if (participant1 != null) {
                secondaryAddress = participant1.getPrimaryAddress();
                secondaryAddressType = toContactType(participant1.getAddressType());
                secondaryName = UIHelper.NameUtil.joinNames(participant1.getFirstName(), participant1.getLastName());
            }
        } else {
            primaryAddress = ProfileManager.getInstance().getUsername();
            primaryAddressType = ContactFactory.ContactType.USERNAME;
            primaryName = UIHelper.NameUtil.joinNames(
                    ProfileManager.getInstance().getProfile().getFirstName(), ProfileManager.getInstance().getProfile().getLastName());
        }
        // groupAvatar, when not null, replaces the icon loaded from primaryAddress.
        applyContact(primaryAddress, primaryAddressType, primaryName, secondaryAddress, secondaryAddressType, secondaryName, groupAvatar);
    }

    private void applyContact(String primaryAddress, ContactFactory.ContactType primaryAddressType, String primaryName,
                              String secondaryAddress, ContactFactory.ContactType secondaryAddressType, String secondaryName, Bitmap groupAvatar) {
        this.address = primaryAddress;
        // An empty or null secondary address selects the single-picture layout.
        boolean twoParticipants = !TextUtils.isEmpty(secondaryAddress);
        if (twoParticipants) {
            Checks.require(DebugFlags.enabled && secondaryAddressType != null, "invalid secondary address type");
        }

        if (twoParticipants) {
            secondaryPicture.setVisibility(View.VISIBLE);
            // A null address type makes the picture treat its address as an HTTP URL; PHONE marks
            // it as a phone address, and USERNAME sets neither.
            secondaryPicture.setIsHttpUrl(secondaryAddressType == null);
            secondaryPicture.setIsPhoneAddress(secondaryAddressType == ContactFactory.ContactType.PHONE);
            secondaryPicture.setText(UIHelper.NameUtil.getInitials(secondaryName));
            secondaryPicture.setIcon(secondaryAddress);
            setSecondaryVisible(true);
        } else {
            secondaryPicture.setVisibility(View.GONE);
            setSecondaryVisible(false);
        }

        // A primary address matching a special conversation gets a fixed image instead of initials
        // and icon, and turns off touch feedback through the specialConversation flag.
        SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(primaryAddress);
        if (specialConversation == null) { // regular conversation/group conversation
            this.specialConversation = false;
            primaryPicture.setIsHttpUrl(primaryAddressType == null);
            primaryPicture.setIsPhoneAddress(primaryAddressType == ContactFactory.ContactType.PHONE);
            primaryPicture.setText(UIHelper.NameUtil.getInitials(primaryName));
            if (groupAvatar == null) {
                primaryPicture.setIcon(primaryAddress);
            } else {
                primaryPicture.setIcon(groupAvatar);
            }
        } else { // special conversation e.g. Facebook
            this.specialConversation = true;
            // Special conversation values not listed here leave the primary picture as it was.
            switch (specialConversation) {
                case FACEBOOK_CONVERSATION:
                    primaryPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.inbox_facebook_share));
                    break;
                case TWITTER_CONVERSATION:
                    primaryPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.inbox_twitter_share));
                    break;
                case INSTAGRAM_CONVERSATION:
                    primaryPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.inbox_instagram_share));
                    break;
                case PINGER_CONVERSATION:
                    primaryPicture.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_icon));
                    break;
                default:
                    break;
            }
        }

        // Reached by every bind through applyContact, so the view becomes visible only after both
        // pictures are configured.
        setVisibility(View.VISIBLE);
    }

    private void setSecondaryVisible(boolean visible) {
        Assertions.check(DebugFlags.enabled && areSizesSet(), "need to set sizes!");

        // Two pictures: both take doubleSize, and the secondary is offset by marginLeft and
        // marginTop from the top-left. One picture: the primary takes singleSize, and the
        // secondary's layout params are left as they were.
        if (visible) {
            RelativeLayout.LayoutParams primaryPicParams = new RelativeLayout.LayoutParams(doubleSize, doubleSize);
            primaryPicture.setLayoutParams(primaryPicParams);
            primaryPicture.setTextSize(fontSizeDouble);
            RelativeLayout.LayoutParams secondaryPicParams = new RelativeLayout.LayoutParams(doubleSize, doubleSize);
            secondaryPicParams.setMargins(marginLeft, marginTop, 0, 0);
            secondaryPicture.setLayoutParams(secondaryPicParams);
            secondaryPicture.setTextSize(fontSizeDouble);
        } else {
            RelativeLayout.LayoutParams primaryPicParams = new RelativeLayout.LayoutParams(singleSize, singleSize);
            primaryPicture.setLayoutParams(primaryPicParams);
            primaryPicture.setTextSize(fontSizeSingle);
        }

    }

    /**
     * Uses fixed conversation-sized dimensions and a placeholder avatar, so it works without
     * setProfileSize; the size fields and address keep their previous values.
     */
    public void setUnknownUser() {
        secondaryPicture.setVisibility(GONE);
        int size = (int) getResources().getDimension(R.dimen.conversation_contact_picture_size);
        RelativeLayout.LayoutParams primaryPicParams = new RelativeLayout.LayoutParams(size, size);
        primaryPicture.setLayoutParams(primaryPicParams);
        primaryPicture.setTextSize(getResources().getDimension(R.dimen.font_size_contact_profile_single_conv));
        primaryPicture.setImage(R.drawable.new_mesage_unknown_user_avatar);

        setVisibility(VISIBLE);
    }

    private boolean areSizesSet() {
        return singleSize != null && doubleSize != null
                && fontSizeSingle != null && fontSizeDouble != null
                && marginTop != null && marginLeft != null;
    }

    /**
     * Maps PN, RN, OFFNET and OFF_NET to PHONE and USERNAME to USERNAME; any other value fails
     * Checks.require and, if execution continues, falls back to PHONE. A null addressType throws
     * when switched on.
     */
    private static ContactFactory.ContactType toContactType(CommunicationsRequest.AddressType addressType) {
        ContactFactory.ContactType contactScopeType;
        switch (addressType) {
            case PN:
            case RN:
            case OFFNET:
            case OFF_NET:
                contactScopeType = ContactFactory.ContactType.PHONE;
                break;
            case USERNAME:
                contactScopeType = ContactFactory.ContactType.USERNAME;
                break;
            default:
                Checks.require(false, "invalid type: " + addressType);
                contactScopeType = ContactFactory.ContactType.PHONE;
                break;
        }
        return contactScopeType;
    }

    public void setProfileSize(ProfileSize profileSizeType) {
        // Every value starts at 0, so a case that skips one leaves it at 0, as doubleSize is for
        // ADDRESSING_FILTER.
        float singleSize = 0;
        float doubleSize = 0;
        float fontSizeSingle = 0;
        float fontSizeDouble = 0;
        float marginTop = 0;
        float marginLeft = 0;

        Resources res = getResources();

        switch (profileSizeType) {
            case INBOX:
                singleSize = res.getDimension(R.dimen.profile_size_inbox_single);
                doubleSize = res.getDimension(R.dimen.profile_size_inbox_double);
                fontSizeSingle = res.getDimension(R.dimen.font_size_inbox_contact_initials);
                fontSizeDouble = res.getDimension(R.dimen.font_size_inbox_contact_initials_double);
                // INBOX is the only size with a nonzero top offset for the second picture.
                marginTop = res.getDimension(R.dimen.profile_size_margin_top);
                marginLeft = res.getDimension(R.dimen.profile_size_margin_left_inbox);
                break;
            case CONVERSATION:
                singleSize = res.getDimension(R.dimen.profile_size_conversation_single);
                doubleSize = res.getDimension(R.dimen.profile_size_conversation_double);
                fontSizeSingle = res.getDimension(R.dimen.font_size_contact_profile_single_conv);
                fontSizeDouble = res.getDimension(R.dimen.font_size_contact_profile_group_conv);
                marginTop = 0;
                marginLeft = res.getDimension(R.dimen.profile_size_margin_left_conv);
                // Only this size turns touch feedback on.
                enableTouch();
                break;
            case ADDRESSING:
                singleSize = res.getDimension(R.dimen.profile_size_addressing_single);
                doubleSize = res.getDimension(R.dimen.profile_size_addressing_double);
                fontSizeSingle = res.getDimension(R.dimen.font_size_contact_profile_single_addr);
                fontSizeDouble = res.getDimension(R.dimen.font_size_contact_profile_group_addr);
                marginTop = 0;
                marginLeft = res.getDimension(R.dimen.profile_size_margin_left_addr);
                break;
            // No double size here, so this size fits single pictures; with two participants both
            // pictures get a size of 0.
            case ADDRESSING_FILTER:
                singleSize = res.getDimension(R.dimen.profile_size_addressing_avatar);
                fontSizeSingle = res.getDimension(R.dimen.font_size_contact_profile_group_addr);
                fontSizeDouble = 0;
                marginTop = 0;
                marginLeft = 0;
                break;
            case GROUP_DETAILS:
                // Same dimensions as CONVERSATION except for the addressing left margin, and touch
                // stays off.
                singleSize = res.getDimension(R.dimen.profile_size_conversation_single);
                doubleSize = res.getDimension(R.dimen.profile_size_conversation_double);
                fontSizeSingle = res.getDimension(R.dimen.font_size_contact_profile_single_conv);
                fontSizeDouble = res.getDimension(R.dimen.font_size_contact_profile_group_conv);
                marginTop = 0;
                marginLeft = res.getDimension(R.dimen.profile_size_margin_left_addr);
                break;
            default:
                Checks.require(false, "invalid type: " + profileSizeType);
                break;
        }
        setSizes(singleSize, doubleSize, fontSizeSingle, fontSizeDouble, marginTop, marginLeft);
    }

    private void enableTouch() {
        touchEnabled = true;
        setOnTouchListener(this);
    }

    /**
     * Truncates pixel sizes and margins to int, for example 40.7 becomes 40, while the font sizes
     * keep their float values.
     */
    private void setSizes(float singleSizePx, float doubleSizePx, float fontSizeSingle, float fontSizeDouble,
                          float marginTopPx, float marginLeftPx) {
        this.singleSize = (int) singleSizePx;
        this.doubleSize = (int) doubleSizePx;
        this.fontSizeSingle = fontSizeSingle;
        this.fontSizeDouble = fontSizeDouble;
        this.marginTop = (int) marginTopPx;
        this.marginLeft = (int) marginLeftPx;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false here lets the touch pass on with no pressed overlay and no click.
        if (specialConversation || !touchEnabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                primaryPressedState.setVisibility(View.VISIBLE);
                // The secondary overlay is toggled only while the second picture is shown.
                if (secondaryPicture.getVisibility() == View.VISIBLE) {
                    secondaryPressedState.setVisibility(View.VISIBLE);
                }
                // Returning true for DOWN is what makes this listener receive the later UP or
                // CANCEL for the same gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                primaryPressedState.setVisibility(View.GONE);
                if (secondaryPicture.getVisibility() == View.VISIBLE) {
                    secondaryPressedState.setVisibility(View.GONE);
                }
                // The click fires on UP only.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // UP and CANCEL return false after hiding the overlays; other actions such as MOVE
                // are not consumed either.
                return false;
        }
        return false;
    }

    public boolean isPictureSelected() {
        return selected;
    }

    public String getAddress() {
        return address;
    }

    /**
     * True when the last bind showed two overlapping pictures.
     */
    public boolean isCompositePicture() {
        return secondaryPicture.getVisibility() == VISIBLE;
    }

    public void setSelectedCircleVisible(boolean visible) {
        // INVISIBLE keeps the circle's space in the layout while it is hidden.
        selectedCircle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

}
