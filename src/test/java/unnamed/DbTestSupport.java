package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.mango.app.MangoApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test wiring for the database singletons. The app's onCreate cannot run here, so an app object is
 * built without it, given Robolectric's application as its base context and set as the core
 * instance; AsyncCloseCursor's close task runs on the calling thread.
 */
final class DbTestSupport {
    private DbTestSupport() {
    }

    static void start() {
        MangoApplication app = new MangoApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        ReflectionHelpers.setStaticField(CoreApplication.class, "instance", app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void stop() {
        Context context = RuntimeEnvironment.getApplication();
        ConversationDatabase.release(context);
        ContactDatabase.release(context);
        InboxManager.release();
        ReflectionHelpers.setStaticField(CoreApplication.class, "instance", null);
    }
}
