package unnamed;

import android.content.Context;

import com.galvidex.mango.start.AppUnderTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test wiring for the database singletons on top of AppUnderTest; AsyncCloseCursor's close task
 * runs on the calling thread.
 */
final class DbTestSupport {
    private DbTestSupport() {
    }

    static void start() {
        AppUnderTest.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void stop() {
        Context context = RuntimeEnvironment.getApplication();
        ConversationDatabase.release(context);
        ContactDatabase.release(context);
        InboxManager.release();
        AppUnderTest.stop();
    }
}
