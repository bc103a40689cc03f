package com.galvidex.mango.start;

import android.content.Context;
import android.content.ContextWrapper;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.app.MangoApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.SettingsStore;

/**
 * Test wiring: the app's onCreate cannot run here (README: it stops on a hidden class name), so
 * an app object is built without it, given Robolectric's application as its base context and set
 * as the app instance, with a settings store holding what SettingsStore.init sets before the
 * hidden lookup.
 */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    public static MangoApplication start() {
        MangoApplication app = new MangoApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        ReflectionHelpers.setStaticField(CoreApplication.class, "instance", app);
        ReflectionHelpers.setStaticField(PingerApplication.class, "instance", app);
        SettingsStore store = new SettingsStore();
        ReflectionHelpers.setField(store, "prefs", app.getSharedPreferences("com.galvidex.core.settings.persistent", Context.MODE_PRIVATE));
        ReflectionHelpers.setField(store, "statePrefs", app.getSharedPreferences("com.galvidex.core.settings", Context.MODE_PRIVATE));
        ReflectionHelpers.setField(store, "state", 1);
        SettingsStore.setInstance(store);
        return app;
    }

    public static void stop() {
        SettingsStore.setInstance(null);
        ReflectionHelpers.setStaticField(PingerApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(CoreApplication.class, "instance", null);
    }
}
