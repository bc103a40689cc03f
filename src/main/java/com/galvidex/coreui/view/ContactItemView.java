/*
 * Renders one contact row for a recipient picker. The row shows a name, an optional line of the
 * form "type: formatted number" with a badge, an initials circle that a loaded photo replaces, a
 * selection overlay and a gray or white row background. The constructor inflates the layout
 * returned by getLayoutResId and then findViews looks up the child views, so a subclass can swap
 * the layout as long as it keeps the same view ids. bindContact runs for each row and starts an
 * asynchronous photo load; when that load finishes, onImageLoaded hides the placeholder.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.IoUtils;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.ContactPhotoLoader;
import unnamed.DebugFlags;
import unnamed.ProfileManager;
import unnamed.SpecialConversation;

public class ContactItemView extends RelativeLayout implements ReactiveImageView.ImageLoadedListener {

    /**
     * Read once, when the view instance is constructed, so a later change to the profile's country
     * code only reaches rows built afterwards; it is the region used to format the number on the
     * type line.
     */
    private String defaultRegion = ProfileManager.getInstance().getProfile().getCountryCode();

    protected TextView nameView;
    protected TextView addressView;
    protected ImageView badgeView;
    protected ReactiveImageView pictureView;
    protected ImageView selectedOverlay;
    protected TextView initialsView;
    protected ImageView backgroundView;

    public ContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactItemView(Context context) {
        this(context, null);
    }

    /**
     * The other constructors end here. Inflating must come before findViews, because the child
     * views only exist once the layout has been attached to this view.
     */
    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        findViews();
    }

    public void findViews() {
        nameView = (TextView) findViewById(R.id.tv_contact_name);
        addressView = (TextView) findViewById(R.id.tv_contact_address);
        badgeView = (ImageView) findViewById(R.id.iv_badge);
        pictureView = (ReactiveImageView) findViewById(R.id.iv_contact_picture);
        // Registers this row so that a finished photo load hides the background circle and
        // initials.
        pictureView.setImageLoadedListener(this);
        selectedOverlay = (ImageView) findViewById(R.id.iv_contact_picture_selected_overlay);
        initialsView = (TextView) findViewById(R.id.iv_contact_text);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
    }

    protected int getLayoutResId() {
        return R.layout.new_message_group_addressing_item;
    }

    @Override
    public void onImageLoaded() {
        // The null check lets a subclass layout without a background view skip the swap; when the
        // view is present, the photo takes the place of both the circle and the initials.
        if (backgroundView != null) {
            backgroundView.setVisibility(INVISIBLE);
            initialsView.setVisibility(GONE);
        }
    }

    /**
     * The type line formats normalizedAddress with defaultRegion. For example, showType true with
     * type "Mobile" yields "Mobile: " followed by the formatted number. The name fallback below
     * formats address with the selected country code instead.
     */
    public void bindContact(boolean showType, String name, String address, String pictureUrl, String type, String normalizedAddress,
                            boolean checked, boolean whiteBackground) {

        //number types
        if (showType) {
            addressView.setVisibility(View.VISIBLE);
            String numberType = type;
            String number = IoUtils.AvatarLoader.formatNumber(normalizedAddress, defaultRegion);

            StringBuilder builder = new StringBuilder()
                    .append(numberType).append(": ").append(number);

            addressView.setText(builder.toString());

            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
        }

        // An empty or null name is replaced by the formatted address. Initials are then computed
        // from that formatted number, because setInitials runs later with the substituted name.
        if (TextUtils.isEmpty(name)) {
            name = IoUtils.AvatarLoader.formatNumber(address, AppSettings.WlcSettings.getSelectedCountryCode());
        }

        SpecialConversation specialConversation = SpecialConversation.getSpecialConversationByAddress(address);
        // For a special conversation address only the background is hidden, and initialsView keeps
        // whatever visibility an earlier bind left it with.
        if (specialConversation != null) {
            backgroundView.setVisibility(INVISIBLE);
        } else {
            backgroundView.setVisibility(VISIBLE);
            initialsView.setVisibility(VISIBLE);
        }

        nameView.setText(name);
        setInitials(name);
        loadPicture(normalizedAddress);
        // INVISIBLE rather than GONE keeps the overlay's layout space, so checking a row does not
        // shift its contents.
        setViewVisible(selectedOverlay, checked);

        if (!whiteBackground)
            setBackgroundResource(R.drawable.selector_new_message_item_gray);
        else
            setBackgroundResource(R.drawable.selector_new_message_item_white);
    }

    protected void setViewVisible(ImageView view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setInitials(String displayName) {
        initialsView.setText(UIHelper.NameUtil.getInitials(displayName));
    }

    /**
     * Clears any tag left from a previous bind, then asks the small shared cache to load the photo
     * for normalizedAddress into pictureView with a transparent placeholder.
     */
    protected  void loadPicture(String normalizedAddress) {

        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(normalizedAddress), "invalid address");

        pictureView.setTag(null);

        CacheManager.getInstance()
                .getCache(CacheManager.CacheSize.SMALL)
                .load(ContactPhotoLoader.getInstance(), normalizedAddress, pictureView, android.R.color.transparent);
    }
}
