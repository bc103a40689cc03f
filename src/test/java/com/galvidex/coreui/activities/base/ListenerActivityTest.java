package com.galvidex.coreui.activities.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvidex.coreui.util.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.EventBus;

/**
 * The close request 1048 as screens receive it from the bus. PingerActivity's lifecycle needs
 * PingerApplication, which cannot start here, so the screens are built without it, registered
 * as ListenerActivity.onCreate registers them, and record finish() instead of reporting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListenerActivityTest {

    static class Screen extends ListenerActivity {
        boolean finished;

        @Override
        public void finish() {
            finished = true;
        }
    }

    static class KeptScreen extends Screen {
    }

    private final Screen sender = new Screen();
    private final Screen other = new Screen();
    private final KeptScreen kept = new KeptScreen();

    private void register() {
        for (Screen screen : new Screen[] {sender, other, kept}) {
            EventBus.getInstance().register(1048, screen);
        }
    }

    @After
    public void unregister() {
        for (Screen screen : new Screen[] {sender, other, kept}) {
            EventBus.getInstance().unregister(screen);
        }
    }

    @Test
    public void listenerMessageClosesAllButTheSenderAndTheListedScreens() {
        register();
        UIHelper.sendListenerMessage(sender, KeptScreen.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(other.finished);
        assertFalse("the sender stays", sender.finished);
        assertFalse("listed classes stay", kept.finished);
    }

    @Test
    public void plainCloseRequestClosesEveryScreen() {
        register();
        EventBus.getInstance().post(1048);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sender.finished);
        assertTrue(other.finished);
        assertTrue(kept.finished);
    }
}
