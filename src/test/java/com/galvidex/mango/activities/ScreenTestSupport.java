package com.galvidex.mango.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvidex.mango.start.ForegroundApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ContactDatabase;
import unnamed.ConversationDatabase;
import unnamed.NotificationHelper;

/**
 * Inbox and conversation wiring on top of ForegroundApp: notifications (a conversation cancels its
 * thread's), AsyncTasks on the calling thread, and one database reference for the test. Screens
 * opened here are destroyed, and the loaders' own threads drained, before the app goes.
 */
final class ScreenTestSupport {
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    private ScreenTestSupport() {
    }

    static ConversationDatabase start() {
        ForegroundApp.start();
        NotificationHelper.init();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return ConversationDatabase.getInstance().acquire();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static void stop() {
        for (ActivityController<?> screen : screens) {
            // stop() would report the time in the foreground through ConnectionManager
            screen.pause().destroy();
        }
        screens.clear();
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(ScreenTestSupport.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"),
                "THREAD_POOL_EXECUTOR");
        idleUntil(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ConversationDatabase.release(RuntimeEnvironment.getApplication());
        ContactDatabase.release(RuntimeEnvironment.getApplication());
        ForegroundApp.stop();
    }

    /** Runs the main looper until the condition holds; loaders and senders finish on their own threads. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met in 5 s");
    }
}
