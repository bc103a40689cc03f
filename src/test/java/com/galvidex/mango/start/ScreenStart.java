package com.galvidex.mango.start;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AuthorizationManager;
import unnamed.ContactManager;
import unnamed.CoreService;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.ITunesTopSongsProvider;
import unnamed.KeyboardManager;
import unnamed.MangoAuthorization;
import unnamed.ProfileManager;
import unnamed.ScreenResolution;
import unnamed.TonePlayer;

/**
 * Test wiring for screens: AppUnderTest's app plus the steps of the app's onCreate that screens
 * rest on and that the hidden-name stop keeps from running (the debug flag from the build config,
 * the main thread handler, the background restrictor, the analytics tracker, the keyboard manager,
 * and the screen size and resolution bucket MangoApplication.onCreate reads from the display).
 * MediaPlayer gets media info for the shipped tones (a quarter second each), and names a
 * descriptor's source by the file it reads and the offset, so an asset's source is its own.
 * stop() drops the singletons that hold the test's app and the bus its screens listen on, so each
 * test, and the tests after it, start clean.
 */
public final class ScreenStart {

    private ScreenStart() {
    }

    public static MangoApplication start() {
        MangoApplication app = AppUnderTest.start();
        DebugFlags.enabled = app.getBuildConfig().isLoggable();
        ReflectionHelpers.setField(app, "mainThreadHandler", new Handler(Looper.getMainLooper()));
        ReflectionHelpers.callInstanceMethod(CoreApplication.class, app, "setUpBackgroundRestrictions");
        ReflectionHelpers.callInstanceMethod(CoreApplication.class, app, "initializeGoogleAnalytics");
        KeyboardManager.init(app);
        Point size = UIHelper.ScreenUtil.getDisplaySize(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        ReflectionHelpers.setField(app, "screenWidth", size.x);
        ReflectionHelpers.setField(app, "screenHeight", size.y);
        ReflectionHelpers.setField(app, "screenResolution", ScreenResolution.getScreenResolutionForWidth(size.x));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return app;
    }

    public static void stop() {
        MangoAuthorization.destroyInstance();
        AuthorizationManager.destroyInstance();
        ContactManager.releaseInstance();
        for (Class<?> single : new Class<?>[] {ProfileManager.class, KeyboardManager.class, CoreService.class, EventBus.class,
                ITunesTopSongsProvider.class, TonePlayer.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        DebugFlags.enabled = true;
        AppUnderTest.stop();
    }
}
