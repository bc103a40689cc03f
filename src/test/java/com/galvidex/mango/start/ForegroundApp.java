package com.galvidex.mango.start;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import org.robolectric.util.ReflectionHelpers;

import unnamed.CacheManager;
import unnamed.CoreService;
import unnamed.UserInteractionManager;

/**
 * ScreenStart plus the further steps of the app's onCreate that the settings, support and profile
 * screens rest on: the log (so the support screens' orders reach it), the Flurry flag, the core
 * service with the profile, and the image caches contact headers draw from.
 */
public final class ForegroundApp {

    private ForegroundApp() {
    }

    public static MangoApplication start() {
        MangoApplication app = ScreenStart.start();
        ReflectionHelpers.callInstanceMethod(CoreApplication.class, app, "initializeLogger");
        ReflectionHelpers.callInstanceMethod(CoreApplication.class, app, "initializeFlurry");
        CoreService.init();
        CacheManager.initialize(app, R.drawable.pinger_logo);
        ReflectionHelpers.callInstanceMethod(PingerApplication.class, app, "initImageCache");
        return app;
    }

    public static void stop() {
        CoreService.destroy();
        CacheManager.instance = null;
        ReflectionHelpers.setStaticField(UserInteractionManager.class, "instance", null);
        ScreenStart.stop();
    }
}
