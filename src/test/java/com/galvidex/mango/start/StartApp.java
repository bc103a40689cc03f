package com.galvidex.mango.start;

import android.app.Activity;

import com.galvidex.server.LocalApiServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as its host does, prints the screen that waits for
 * the user with its texts, and writes its picture to -Dapp.png (default target/screen.png).
 * Left out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = HostLauncher.start(LocalApiServer.start(0), 10);
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        HostLauncher.writePng(screen, png);
        System.out.println("Showing: " + screen.getClass().getName());
        for (String text : HostLauncher.texts(screen)) {
            System.out.println("  text: " + text);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
