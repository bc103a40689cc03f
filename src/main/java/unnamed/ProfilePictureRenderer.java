/*
 * Renders avatar bitmaps offscreen. For a group it reads the thread's members and photo from the
 * conversation database. For a single contact it treats the address as a phone when it is a valid
 * phone number, and as a username otherwise. In both cases it builds a MangoProfilePictureView at
 * INBOX size on the application object, then measures, lays out and draws it into a bitmap.
 * isEnabled reports false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.MangoProfilePictureView;

import java.util.List;

public class ProfilePictureRenderer implements BaseAppConfig.BitmapProvider {
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public Bitmap loadBitmap(boolean isGroup, long threadId, String address, String caption) {
		if(isGroup) {
			ConversationDatabase db = ConversationDatabase.getInstance();
			try {
				db.open();
				// Members are read by numeric thread id but the group photo by address. The
				// database is closed in finally, even when rendering throws.
				List<GroupMember> participants = db.getThreadMembers(threadId);
				Pair<?, ?> group = db.getThreadWithMembers(address);
				ThreadInfo info = (ThreadInfo) group.first;
				MediaObject photo = info.getPhoto();
				// A group without a photo passes a null URL to the view.
				String photoUrl = photo != null ? photo.getServerUrl() : null;
				return renderGroup(participants, photoUrl);
			} finally {
				IoUtils.DbUtils.close(db);
			}
		}

		boolean phoneNumber = IoUtils.AvatarLoader.isValidPhoneNumber(address);
		return renderContact(address, phoneNumber, caption);
	}

	public Bitmap renderGroup(List<? extends GroupMember> participants, String photoUrl) {
		try {
			//to create profile picture view for groups
			Context mango = (Context) Class.forName("com.galvidex.mango.app.MangoApplication")
					.getMethod("getInstance").invoke(null);
			MangoProfilePictureView view = new MangoProfilePictureView(mango);
			view.setProfileSize(MangoProfilePictureView.ProfileSize.INBOX);
			view.setParticipants(participants, photoUrl);
			return viewToBitmap(view);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public Bitmap renderContact(String address, boolean isPhone, String caption) {
		try {
			Context app = (Context) Class.forName("com.galvidex.mango.app.MangoApplication")
					.getMethod("getInstance").invoke(null);
			MangoProfilePictureView view = new MangoProfilePictureView(app);
			MangoProfilePictureView.ProfileSize profNotifications = MangoProfilePictureView.ProfileSize.INBOX;
			view.setProfileSize(profNotifications);
			// An address that is not a valid phone number is treated as a USERNAME contact.
			ContactFactory.ContactType contactType = isPhone ? ContactFactory.ContactType.PHONE : ContactFactory.ContactType.USERNAME;
			view.setContact(address, contactType, caption);
			return viewToBitmap(view);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public Bitmap viewToBitmap(View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED lets the view choose its own size. The bitmap then takes exactly the
		// measured size in ARGB_8888, 4 bytes per pixel, so 96x96 needs 36864 bytes. A measured
		// width or height of 0 makes createBitmap throw.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		// Layout has to run before draw so the view and its children have positions inside the
		// bitmap.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		view.draw(c);
		return bitmap;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
