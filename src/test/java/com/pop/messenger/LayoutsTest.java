/*
 * Inflates each layout listed in R.layout under the app's AppletTheme_Mango theme and collects
 * every failure by name with its innermost cause, so one run reports all broken layouts at once.
 * Layouts with no XML under src/main/res/layout, or with a fragment tag, are skipped.
 * AppUnderTest.start supplies the context, and AppUnderTest.stop runs after the loop but before
 * the single assertion.
 */
package com.pop.messenger;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galvidex.mango.start.AppUnderTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app's own inflates with the app's theme: each view class it names exists and
 * builds from XML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(AppUnderTest.start(), R.style.AppletTheme_Mango);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<String>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // An R.layout field with no matching file in this folder is skipped, so only layouts
            // kept in the app's own resource folder are inflated.
            File file = new File("src/main/res/layout/" + field.getName() + ".xml");
            // A <fragment> tag needs its activity: those layouts are shown by their screens' tests.
            if (!file.exists() || new String(Files.readAllBytes(file.toPath())).contains("<fragment")) {
                continue;
            }
            try {
                // Inflating into a fresh FrameLayout with attachToRoot true gives the root tag a
                // parent for its layout params; getInt(null) reads the static resource id.
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                count++;
            } catch (Throwable e) {
                // Walks to the deepest cause, so the report names the underlying error rather than
                // the exception wrapped around it.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        AppUnderTest.stop();
        // count holds only successes, so the total is count plus failures: 118 inflated and 2
        // failed reads "2 of 120 failed: [...]".
        assertTrue(failed.size() + " of " + (count + failed.size()) + " failed: " + failed, failed.isEmpty());
    }
}
