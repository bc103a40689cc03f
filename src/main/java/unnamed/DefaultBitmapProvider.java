/*
 * Bitmap provider that always reports enabled and, whatever arguments it gets, decodes the owning
 * config's bitmap resource through the application context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvidex.coreui.app.PingerApplication;

class DefaultBitmapProvider implements BaseAppConfig.BitmapProvider {
    final BaseAppConfig owner;

    DefaultBitmapProvider(BaseAppConfig owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap loadBitmap(boolean intent, long serviceConfigId, String type, String extra) {
        final Context context = PingerApplication.getInstance().getApplicationContext();
        final Resources resources = context.getResources();
        return BitmapFactory.decodeResource(resources, owner.getBitmapResId());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
