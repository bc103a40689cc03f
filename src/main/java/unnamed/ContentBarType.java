/*
 * Enumerates the content bar modes, each tied to the drawable selector used as its icon.
 */
package unnamed;

import com.pop.messenger.R;

public enum ContentBarType {
	/*
	 * text entry
	 */
	TEXT(R.drawable.content_bar_text_selector),
	/*
	 * camera
	 */
	CAMERA(R.drawable.content_bar_camera_selector),
	/*
	 * gallery
	 */
	GALLERY(R.drawable.content_bar_gallery_selector),
	/*
	 * image search
	 */
	IMAGE_SEARCH(R.drawable.content_bar_image_search_selector),
	/*
	 * music
	 */
	MUSIC(R.drawable.content_bar_music_selector);

	private int moduleIconResId;

	ContentBarType(int moduleIconResId) {
		this.moduleIconResId = moduleIconResId;
	}

	public int getModuleIconResId() {
		return moduleIconResId;
	}

	/**
	 * Codes are ordinals, so reordering the constants changes them: 3 gives IMAGE_SEARCH, and any
	 * code outside 0 to 4, such as 7 or -1, falls back to TEXT.
	 */
	public static ContentBarType fromCode(int typeCode) {
		for (ContentBarType contentBarType : ContentBarType.values()) {
			if (contentBarType.ordinal() == typeCode) {
				return contentBarType;
			}
		}
		return TEXT;
	}
}
