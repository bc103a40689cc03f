/*
 * Provides one shared, lazily created ScaledBitmapLoader, built with the screen's short side, that
 * decodes bitmaps as ARGB_8888 and reports rotation as disabled.
 */
package unnamed;

import android.graphics.Bitmap;

import com.galvidex.coreui.util.UIHelper;

public class ArgbBitmapCache extends ScaledBitmapLoader {

    private static ArgbBitmapCache instance;

    public static ArgbBitmapCache getInstance() {
        if (instance == null) {
            instance = new ArgbBitmapCache();
        }
        return instance;
    }

    private ArgbBitmapCache() {
        super(UIHelper.ScreenUtil.getShortSide());
    }

    @Override
    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    protected boolean isRotationDisabled() {
        return true;
    }
}
