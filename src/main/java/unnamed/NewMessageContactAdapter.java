/*
 * Cursor adapter for the contact rows of the new-message screen. newView inflates each row once
 * and caches its child views in a ConversationViewHolder stored as the view's tag. bindView reads
 * that holder back and fills it by fixed cursor column positions: name, address, address type,
 * dialing address and sn. The holder also listens for photo loads, so the initials placeholder
 * hides once a real picture arrives.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.ReactiveImageView;

/**
 * Conversation list item holder class is constructed here and bind with data from cursor.
 */
public class NewMessageContactAdapter extends BaseCursorAdapter {
	/**
	 * Static, so each new adapter overwrites the one value shared by all instances.
	 */
	private static String localAddress ;
	
	public NewMessageContactAdapter(Context context, Cursor c) {
		super(context, c, false);
		
		localAddress = ProfileManager.getInstance().getPingerNumber();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Column 5 holds the address type, which picks the branch of the switch below.
		int addressType = cursor.getInt(5);
		
		//ConversationViewHolder
		ConversationViewHolder cvHolder = (ConversationViewHolder) view.getTag();
		
		// Rows are recycled, so each branch sets both views explicitly in one direction or the
		// other.
		switch (addressType) {
			// only for address types 2 and 3
			case 2:
			case 3: {
				cvHolder.badgeView.setVisibility(View.VISIBLE);
				cvHolder.contactAddressView.setVisibility(View.VISIBLE);
	
				// Column 7 (sn) gives the label and column 6 the dialing address, shown for
				// example as "sn: formatted number".
				String sn = cursor.getString(7);
				String eligibleDialingAddress = cursor.getString(6);
				
				// The dialing address is formatted for the selected country code.
				cvHolder.contactAddressView.setText(sn + ": " + IoUtils.AvatarLoader.formatNumber(eligibleDialingAddress,AppSettings.WlcSettings.getSelectedCountryCode()));
				break;
			}
			// for other types, hide
			default: 
				cvHolder.contactAddressView.setVisibility(View.GONE);
				cvHolder.badgeView.setVisibility(View.GONE);
		}
		
		//contact name
		String firstName = cursor.getString(1);
		String lastName = cursor.getString(2);
		
		String displayName = UIHelper.NameUtil.joinNames(firstName, lastName);
		// Column 4 holds the remote address, used both as the fallback name and to look up a
		// special conversation.
		String remoteAddress = cursor.getString(4);
		
		// With no first or last name, the formatted remote address is used as the name, so the
		// initials come from it too.
		if (TextUtils.isEmpty(displayName)) {
			String address = IoUtils.AvatarLoader.formatNumber(remoteAddress, AppSettings.WlcSettings.getSelectedCountryCode());
			displayName = address;
		}
		
		SpecialConversation specialConv = SpecialConversation.getSpecialConversationByAddress(remoteAddress);
		
		if (specialConv != null) {
			cvHolder.backgroundView.setVisibility(View.INVISIBLE);
		} else {
			// Both are made visible again because onImageLoaded may have hidden them while this
			// recycled row showed an earlier photo.
			cvHolder.backgroundView.setVisibility(View.VISIBLE);
			cvHolder.contactTextView.setVisibility(View.VISIBLE);
		}
		
		cvHolder.contactNameView.setText(displayName);
		cvHolder.contactTextView.setText(UIHelper.NameUtil.getInitials(displayName));
		// Clears any tag left on the recycled image view before the new load starts.
		cvHolder.contactPictureView.setTag(null);
		
		// The photo is looked up by the dialing address in column 6, with a transparent
		// placeholder until it loads.
		CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
				.load(ContactPhotoLoader.getInstance(), cursor.getString(6), cvHolder.contactPictureView, android.R.color.transparent);
		
		// Rows alternate backgrounds by position: row 0 is gray, row 1 white, row 2 gray.
		if (cursor.getPosition() % 2 == 0) {
			view.setBackgroundResource(R.drawable.selector_new_message_item_gray);
		} else {
			view.setBackgroundResource(R.drawable.selector_new_message_item_white);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		ViewGroup vg = null;
		
		ConversationViewHolder cvHolder = new ConversationViewHolder();
		LayoutInflater li = LayoutInflater.from(context);
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// here.
		view = li.inflate(R.layout.new_message_item, vg);
	
		cvHolder.contactNameView = (TextView) view.findViewById(R.id.tv_contact_name);
		cvHolder.contactAddressView = (TextView) view.findViewById(R.id.tv_contact_address);
		cvHolder.badgeView = (ImageView) view.findViewById(R.id.iv_badge);
		
		cvHolder.contactPictureView = (ReactiveImageView) view.findViewById(R.id.iv_contact_picture);
		// The holder is the load listener, so it can hide the placeholder views of this row.
		cvHolder.contactPictureView.setImageLoadedListener(cvHolder);
		
		cvHolder.contactTextView = (TextView) view.findViewById(R.id.iv_contact_text);
		cvHolder.backgroundView = (ImageView) view.findViewById(R.id.iv_background);
		
		// bindView gets the holder back through this tag and casts it.
		view.setTag(cvHolder);
		
		return view;
	}
	
	public static class ConversationViewHolder implements ReactiveImageView.ImageLoadedListener {
		protected ConversationViewHolder() { }
		
		public TextView getContactNameTextView() {
			return contactNameView;
		}
		
		public TextView getContactAddressTextView() {
			return contactAddressView;
		}
		
		private TextView contactAddressView;
		private TextView contactNameView;
		private ImageView badgeView;
		private ReactiveImageView contactPictureView;
		private TextView contactTextView;
		private ImageView backgroundView;
		
		@Override
		public void onImageLoaded() {
			
			// Null only if a load finishes before newView has set the background view; otherwise
			// the placeholder circle and initials give way to the photo.
			if(backgroundView != null) {
				backgroundView.setVisibility(View.INVISIBLE);
				contactTextView.setVisibility(View.GONE);
			}
		}
	}
}
