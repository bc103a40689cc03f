package com.pop.messenger;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.app.MangoApplication;

import unnamed.SettingsStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Every layout of the app's own inflates with the app's theme: each view class it names exists and
 * builds from XML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The app's onCreate cannot run here (see README), so an app object stands as the
        // instance that views read their resources through.
        MangoApplication app = new MangoApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        ReflectionHelpers.setStaticField(CoreApplication.class, "instance", app);
        ReflectionHelpers.setStaticField(PingerApplication.class, "instance", app);
        // The fields SettingsStore.init sets before it reaches the hidden connection lookup.
        SettingsStore store = new SettingsStore();
        ReflectionHelpers.setField(store, "prefs", app.getSharedPreferences("layouts_test", Context.MODE_PRIVATE));
        ReflectionHelpers.setField(store, "statePrefs", app.getSharedPreferences("layouts_test_state", Context.MODE_PRIVATE));
        ReflectionHelpers.setField(store, "state", 1);
        SettingsStore.setInstance(store);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppletTheme_Mango);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<String>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                count++;
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(failed.size() + " of " + (count + failed.size()) + " failed: " + failed, failed.isEmpty());
    }
}
