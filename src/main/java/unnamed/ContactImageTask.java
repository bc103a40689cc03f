/*
 * Runnable that loads the image at a URL into the header layout's icon view through the small-size
 * cache, with a transparent color resource passed as the placeholder argument.
 */
package unnamed;

import com.galvidex.mango.views.ContactHeaderLayout;

public class ContactImageTask implements Runnable {

	final ContactHeaderLayout layout;
	final BitmapSource imageSource;
	final String url;

	public ContactImageTask(ContactHeaderLayout layout, BitmapSource imageSource, String url) {
		this.layout = layout;
		this.imageSource = imageSource;
		this.url = url;
	}

	@Override
	public void run() {
		// The tag is cleared before the load call so the icon view carries no earlier tag into it.
		layout.iconView.setTag(null);
		CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
		    .load(imageSource, url, layout.iconView, android.R.color.transparent);
	}
}
