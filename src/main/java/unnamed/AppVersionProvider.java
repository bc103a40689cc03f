/*
 * Supplies the application's version code as the config tag in decimal form, so code 42 gives
 * "42".
 */
package unnamed;

import com.galvidex.core.app.CoreApplication;

public class AppVersionProvider extends DefaultConfig {

    @Override
    public String getTag() {
        int versionCode = CoreApplication.getCoreInstance().getVersionCode();
        return String.valueOf(versionCode);
    }
}
