/*
 * Supplies client values to OAuthConnectionManager. getClientKey returns the API host from
 * SettingsStore, and getClientSecret returns a fixed string. getClientName and getEndpoint each
 * join three pieces: a string resource, a string from Store, and the value returned by method "a"
 * of an annotation read through reflection. For getEndpoint, batch type 11 selects one set of
 * those sources and any other value selects a second set.
 */
package unnamed;

import com.zallaro.util.store.Store;
import com.galvidex.core.app.CoreApplication;
import com.pop.messenger.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;

import lombok.SneakyThrows;

public class ClientInfoProvider extends OAuthConnectionManager {
    @Override
    public String getClientKey() {
        return SettingsStore.getInstance().getApiHost();
    }

    @Override
    public String getClientSecret() {
        return "1.0";
    }

    @Override
    @SneakyThrows
    public String getClientName() {
        // Order matters: resource part, then stored part, then annotation value. If the annotation
        // is not present, getAnnotation yields null and the invoke call fails; @SneakyThrows
        // rethrows that exception without declaring it.
        String hashPart = CoreApplication.getCoreInstance().getString(R.string.call_hash_59);
        String storePart = Store.getString(45L);
        Annotation annotation = Class.forName("com.galvidex.mango.app.MangoApplication")
                .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.mango.net.S59"));
        return hashPart + storePart
                + (String) Class.forName("com.galvidex.mango.net.S59").getMethod("a").invoke(annotation);
    }

    @Override
    public String getEndpoint(int batchType) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Only 11 is matched here; every other batch type, including unknown ones, falls through
        // to the default pieces below.
        if (batchType == 11) {
            String hashPart = CoreApplication.getCoreInstance().getString(R.string.call_hash_1);
            String storePart = Store.getString(40L);
            Annotation annotation = Class.forName("com.galvidex.mango.store.preferences.MangoSettings")
                    .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.mango.net.S1"));
            return hashPart + storePart
                    + (String) Class.forName("com.galvidex.mango.net.S1").getMethod("a").invoke(annotation);
        }

        String hashPart = CoreApplication.getCoreInstance().getString(R.string.call_hash_37);
        String storePart = Store.getString(38L);
        Annotation annotation = Class.forName("com.galvidex.mango.activities.SettingsScreen")
                .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.mango.net.S37"));
        return hashPart + storePart
                + (String) Class.forName("com.galvidex.mango.net.S37").getMethod("a").invoke(annotation);
    }
}
