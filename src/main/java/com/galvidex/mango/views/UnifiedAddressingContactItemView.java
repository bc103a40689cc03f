/*
 * Renders one row of the addressing list from a MergedContactCursor row: bind routes by cursor
 * type to bindContact for person rows or bindGroup for group rows, and each toggles which child
 * views are visible before filling them. Person rows start an asynchronous picture load through
 * the small cache, and onImageLoaded later hides the background and initials once that picture
 * arrives. Group rows build a comma-separated member line cut to the label width with a "+N"
 * suffix, coloring on-network members. setListener supplies the position that the add button
 * reports, and setDisableSelectedState takes effect on the next bindContact, which reads it.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.ReactiveImageView;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CacheManager;
import unnamed.ContactPhotoLoader;
import unnamed.DebugFlags;
import unnamed.GroupMember;
import unnamed.IoUtils;
import unnamed.MediaObject;
import unnamed.MergedContactCursor;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;
import unnamed.ThumbnailLoader;
import unnamed.UsernameContactLoader;
import unnamed.Assertions;

/**
 * List item view for the Mango addressing list, showing a contact, an on-network user or a group
 */
public class UnifiedAddressingContactItemView extends RelativeLayout
		implements View.OnClickListener, ReactiveImageView.ImageLoadedListener {

	protected ImageView selectedOverlay, background;
	protected ReactiveImageView picture;
	protected TextView nameText, addressText, contactText;
	private ImageView addButton;
	private ContactAddListener listener;
	private RelativeLayout groupContainer;
	private MangoProfilePictureView groupPicture;
	private TextView groupName;
	private View separator;
	private int position;
	private boolean disableSelectedState;
	/**
	 * Resolved once when the class loads, from the application resources; fitsInWidth keeps this
	 * much width free as a margin.
	 */
	private static final float largePadding = CoreApplication.getCoreInstance().getResources().getDimension(R.dimen.padding_large);

	public UnifiedAddressingContactItemView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Inflates the row layout into this view and caches its children, which every bind path uses;
	 * this view is registered both as the add button's click handler and as the picture's load
	 * listener.
	 */
	protected void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.unified_mango_addressing_contact_item, this);

		nameText = (TextView) findViewById(R.id.tv_contact_name);
		addressText = (TextView) findViewById(R.id.tv_contact_address);
		picture = (ReactiveImageView) findViewById(R.id.iv_contact_picture);
		selectedOverlay = (ImageView) findViewById(R.id.iv_contact_picture_selected_overlay);
		contactText = (TextView) findViewById(R.id.iv_contact_text);
		background = (ImageView) findViewById(R.id.iv_background);
		separator = findViewById(R.id.find_new_pop_users_separator);

		addButton = (ImageView) findViewById(R.id.iv_contact_add);
		addButton.setOnClickListener(this);
		picture.setImageLoadedListener(this);

		groupContainer = (RelativeLayout) findViewById(R.id.group_container);
		groupName = (TextView) findViewById(R.id.tv_group_name);
		groupPicture = (MangoProfilePictureView) findViewById(R.id.group_picture);
	}

	/**
	 * Binds the cursor data to the view
	 */
	public void bind(MergedContactCursor contact, List<String> selectedListArray) {

		// 0: contact with address data, 1: group, 2 and 3: contacts without address data
		switch (contact.getCursorType()) {
			case 0:
				bindContact(contact, true, selectedListArray);
				break;
			case 1:
				bindGroup(contact);
				break;
			case 2:
				bindContact(contact, false, selectedListArray);
				break;
			case 3:
				bindContact(contact, false, selectedListArray);
				break;
			// Any other cursor type leaves the view untouched, so a recycled row keeps whatever it
			// showed before.
			default:
				break;
		}
	}

	/**
	 * Binds the one2one data to view
	 */
	private void bindContact(final MergedContactCursor contact, boolean withAddress, final List<String> listArray) {
		// A recycled view may have shown a group or a loaded picture, so the group container is
		// hidden and the background restored; onImageLoaded can hide it again.
		groupContainer.setVisibility(View.GONE);
		background.setVisibility(View.VISIBLE);

		final String name;
		final String address;
		boolean isSelected;

		// With the selected state disabled, updateTextColors(true) paints the container white and
		// the name in the mango color; otherwise the name uses the selector color.
		if (disableSelectedState) {
			updateTextColors(true);
		} else {
			nameText.setTextColor(getResources().getColor(R.color.selector_text_color_normal_onnet));
		}

		if (withAddress) {
			// Rows with address data keep the name in columns 1 and 2 and the address in column 6;
			// that address is the key for both selection and the picture.
			name = UIHelper.NameUtil.joinNames(contact.getString(1), contact.getString(2));
			address = contact.getString(6);
			isSelected = listArray.contains(address);
			separator.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			final String number = contact.getString(4);
			// With no name, the number from column 4 is shown instead, formatted for the selected
			// country code.
			if (TextUtils.isEmpty(name)) {
				final String n = IoUtils.AvatarLoader.formatNumber(number, AppSettings.WlcSettings.getSelectedCountryCode());
				nameText.setText(n);
			} else {
				nameText.setText(name);
			}
			final String addressType = contact.getString(7);

			// The second line is the address type, ": ", then either the address formatted with
			// the profile's country code when it passes the US number check, or else the raw
			// column 4 number.
			String formattedAddress = addressType + ": "
					+ (!MiscHelpers.PhoneNumberValidator.isValidUsNumber(address) ? number : IoUtils.AvatarLoader.formatNumber(address,
					ProfileManager.getInstance().getProfile().getCountryCode()));


			addressText.setVisibility(View.VISIBLE);
			addressText.setText(formattedAddress);

			loadAddressPicture(address);
		} else {
			// Rows without address data use another column layout: name in columns 3 and 4,
			// address in column 2.
			name = UIHelper.NameUtil.joinNames(contact.getString(3), contact.getString(4));
			address = contact.getString(2);
			isSelected = listArray.contains(address);

			// The separator marks the start of the extra rows: it shows only on the row whose
			// position equals getExtraRowStart().
			final boolean showSeparator = contact.getPosition() == contact.getExtraRowStart();
			separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);

			// Column 0 above -1 marks an on-network user; a value of -1 counts as off-network.
			boolean isOnnet = contact.getInt(0) > -1;
			// The add button shows only for off-network rows whose address differs, ignoring case,
			// from the current user's username.
			addButton.setVisibility(!withAddress && !isOnnet && !address.equalsIgnoreCase(ProfileManager.getInstance().getUsername()) ? View.VISIBLE : View.GONE);
			// Without a name the address becomes the title and the second line is hidden.
			if (TextUtils.isEmpty(name)) {
				nameText.setText(address);
				addressText.setVisibility(View.GONE);
			} else {
				nameText.setText(name);
				addressText.setText(address);
				addressText.setVisibility(View.VISIBLE);
			}

			// On-network users load by username; others load by the contact lookup key in column
			// 5, which may be empty.
			if(isOnnet) {
				loadUsernamePicture(address);
			} else {
				loadContactPicture(contact.getString(5));
			}
		}

		// Initials stay visible until a picture loads; the overlay uses INVISIBLE rather than GONE
		// so the row layout does not shift between states.
		contactText.setVisibility(View.VISIBLE);
		contactText.setText(UIHelper.NameUtil.getInitials(name));
		selectedOverlay.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Binds the group data to view
	 */
	private void bindGroup(MergedContactCursor contact) {
		// Group rows read the name from column 5, the member list from column 24 and the media
		// JSON from column 22.
		groupPicture.setProfileSize(MangoProfilePictureView.ProfileSize.ADDRESSING);
		separator.setVisibility(View.GONE);
		groupContainer.setVisibility(View.VISIBLE);

		final String nameString = contact.getString(5);

		List<GroupMember> members = GroupMember.parseList(contact.getString(24));
		final String mediaUrl = contact.getString(22);

		String mediaOfficialUrl = null;

		// The picture URL is the server URL of the parsed media object, and stays null when the
		// column is empty or fromJson returns null.
		if (!TextUtils.isEmpty(mediaUrl)) {
			final MediaObject mediaObject = MediaObject.fromJson(mediaUrl);
			mediaOfficialUrl = (mediaObject != null) ? mediaObject.getServerUrl() : null;
		}

		SpannableString name;
		if (TextUtils.isEmpty(nameString)) {
			String membersNames = "";
			List<Pair<Integer, Integer>> placeIndexes = new ArrayList<>();
			String username = ProfileManager.getInstance().getUsername();

			for (int i = 0; i < members.size(); i++) {
				GroupMember member = members.get(i);
				String memberName;
				// The current user is shown as the localized "you" string; every other member by
				// first name.
				if (member.getUsername() != null) {
					if (member.getUsername().equalsIgnoreCase(username)) {
						memberName = CoreApplication.getCoreInstance().getApplicationContext().getString(R.string.you);
					} else {
						memberName = member.getFirstName();
					}
				} else {
					memberName = member.getFirstName();
				}

				// Records the [start, end) range of each on-network member's name in the joined
				// string so it can be colored afterwards.
				if (member.getState() == GroupMember.State.ONNET) {
					int start = membersNames.length();
					int end = start + memberName.length();
					placeIndexes.add(new Pair<>(start, end));
				}

				membersNames += memberName;

				// After each name except the last, ", " is appended, then the next name is checked
				// against the width; if it would not fit, the count of the rest is appended and
				// the loop stops. With 5 members and no room after the second (i = 1), the text
				// ends with "+3".
				if (i < members.size() - 1) {
					membersNames += ", ";
					if(!fitsInWidth(membersNames, members.get(i+1).getFirstName())) {
						membersNames += "+" + (members.size() - (i+1));
						break;
					}
				}
			}
			name = new SpannableString(membersNames);

			for (Pair<Integer, Integer> member : placeIndexes) {
				// The span end moves one character past a name that is not at the end of the text,
				// so its trailing comma gets the same color: in "Ann, Bo" the range 0..3 becomes
				// 0..4.
				name.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mango)), member.first, member.second < membersNames.length() ? member.second + 1 : member.second, 0);
			}
		} else {
			name = new SpannableString(nameString);
			name.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mango)), 0, nameString.length(), 0);
		}

		groupName.setText(name);
		groupPicture.setParticipants(members, mediaOfficialUrl);

		// A single picture and a composite picture get different padding.
		if (!groupPicture.isCompositePicture()) {
			groupPicture.setPadding((int) getResources().getDimension(R.dimen.padding_small), 0, (int) getResources().getDimension(R.dimen.padding_xsmall), 0);
		} else {
			groupPicture.setPadding(
					(int)getResources().getDimension(R.dimen.padding_xsmall),
					(int)getResources().getDimension(R.dimen.profile_view_margin_top_right),
					0,
					(int)getResources().getDimension(R.dimen.profile_view_margin_top_right));
		}
	}

	/**
	 * Returns true when the current text plus the next name, measured with the group label's
	 * paint, is narrower than the available width minus largePadding. Before the first layout the
	 * measured width is 0, so the width is estimated as the screen width minus twice the single
	 * addressing profile size.
	 */
	private boolean fitsInWidth(String inputText, String nextName) {
		int width = groupName.getMeasuredWidth();
		if(width == 0) {
			// Not measured yet: estimate from the screen width
			final MangoApplication application = MangoApplication.getInstance();
			final int contactProfileSize = (int) (getResources().getDimension(R.dimen.profile_size_addressing_single)*2);
			width = application.getScreenWidth() - contactProfileSize;
		}

		float nameWidth = groupName.getPaint().measureText(inputText + nextName);
		if(width - largePadding > nameWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the address picture
	 */
	private void loadAddressPicture(String address) {
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "invalid address");
		picture.setTag(null);
		// Loads the photo for the address through ContactPhotoLoader into the small cache, showing
		// transparent until it is ready.
		CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
				.load(ContactPhotoLoader.getInstance(), address, picture, android.R.color.transparent);
	}

	private void loadUsernamePicture(String username) {
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(username), "empty username");
		picture.setTag(null);
		CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
				.load(UsernameContactLoader.getInstance(), username, picture, android.R.color.transparent);
	}

	/**
	 * Loads the contact picture
	 */
	private void loadContactPicture(String lookupUri) {
		// An empty lookup key clears the bitmap so a recycled row does not keep the previous
		// contact's photo.
		if (!TextUtils.isEmpty(lookupUri)) {
			picture.setTag(null);
			CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(ThumbnailLoader.getInstance(), lookupUri, picture, android.R.color.transparent);
		} else {
			picture.setImageBitmap(null);
		}
	}

	@Override
	public void onImageLoaded() {
		// Once a picture is drawn, the background and initials would cover it or repeat it, so
		// both are hidden until the next bindContact shows them again.
		if (background != null) {
			background.setVisibility(View.INVISIBLE);
			contactText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only the add button is registered with this listener; it reports the position last
			// given to setListener.
			case R.id.iv_contact_add:
				if (listener != null) {
					listener.onAddClick(this, position);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The stored position is what onAddClick receives, so it has to be set again whenever the view
	 * is rebound to another row.
	 */
	public void setListener(ContactAddListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	public interface ContactAddListener {
		void onAddClick(UnifiedAddressingContactItemView view, int position);
	}

	public void setDisableSelectedState(boolean disableSelectedState) {
		this.disableSelectedState = disableSelectedState;
	}

	/**
	 * When selected is true the name takes the mango color, otherwise the contact name color; the
	 * container is always painted white.
	 */
	private void updateTextColors(boolean selected) {
		Resources resources = getResources();
		View container = findViewById(R.id.container);
		container.setBackgroundColor(Color.WHITE);
		nameText.setTextColor(resources.getColor(selected ? R.color.mango : R.color.contact_name_text));
		addressText.setTextColor(resources.getColor(R.color.list_item_address));
	}
}
