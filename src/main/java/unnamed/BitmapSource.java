/*
 * Abstract bitmap loader by name; loading by key returns null unless overridden.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class BitmapSource
{
	public abstract Bitmap loadByName(String id);
	
	public Bitmap loadByKey(KeyProvider key)
	{
		return null;
	}
}
