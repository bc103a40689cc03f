package unnamed;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * View background drawable compatibility problem resolver class.
 */
public class ViewBackgroundCompat {
	/**
	 * Post an action to be executed on the next frame for this view.
	 * 
	 * @param view
	 * 			the view to post to.
	 * @param action
	 * 			an action to perform.
	 */
	public static void postOnNextFrame(View view, Runnable action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Impl.postOnAnimation(view, action);
		} else {
			// Below API 16, a 16 ms delay approximates one frame at 60 fps.
			view.postDelayed(action, 16);
		}
	}
	
	/**
	 * Sets background drawable if platform is 4.1 or above or set backround drawable if bellow 4.1
	 * 
	 * @param view
	 * 			view.
	 * @param drawable
	 * 			backround drawable.
	 */
	public static void setBackgroundCompat(View view, Drawable drawable) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Impl.setBackground(view, drawable);
		}else {
			// setBackgroundDrawable is the pre-16 name, deprecated from API 16.
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * API 16 implementation methods.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static class Api16Impl {
		public static void postOnAnimation(View view, Runnable action) {
			view.postOnAnimation(action);
		}
		
		public static void setBackground(View view, Drawable drawable) {
			view.setBackground(drawable);
		}
	}
}
