/*
 * Checks under Robolectric that EventHub delivers dispatched values to methods annotated with
 * Handles, matched by key and parameter type, and that ProviderHub answers obtain from methods
 * annotated with Provides. Both hubs validate keys against the constants of a class, so an
 * unlisted key is refused.
 */
package com.alronex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HubTest {

    static class Listener {
        final List<Object> got = new ArrayList<Object>();

        @Handles(CEventHub.C_E_STATE_CHANGED)
        void onState(int state) {
            got.add(state);
        }

        @Handles(CEventHub.C_E_SAVE_STATE)
        void onSave() {
            got.add("saved");
        }
    }

    static class Provider {
        @Provides(CProviderHub.C_P_CANVAS_TEXT)
        String text() {
            return "hello";
        }
    }

    @Test
    public void eventsReachHandlersByKeyAndType() {
        EventHub hub = new EventHub(new AnnotatedKeyValidator(CEventHub.class));
        Listener listener = new Listener();
        hub.register(listener);
        // Registering twice must not double the delivery: the size checks below expect one call
        // per dispatch.
        hub.register(listener);
        hub.dispatch(3, CEventHub.C_E_STATE_CHANGED);
        // A String doesn't match onState's int parameter, so it isn't delivered.
        hub.dispatch("not an int", CEventHub.C_E_STATE_CHANGED);
        hub.dispatch(CEventHub.C_E_SAVE_STATE);
        // Two entries: 3 from the int dispatch and "saved" from the dispatch without a value.
        assertEquals(2, listener.got.size());
        assertEquals(3, listener.got.get(0));
        hub.unregister(listener);
        hub.dispatch(4, CEventHub.C_E_STATE_CHANGED);
        // Still 2, because after unregister the dispatch of 4 reaches nobody.
        assertEquals(2, listener.got.size());
        try {
            // NoSuchKey isn't among the accepted constants, so dispatch throws.
            hub.dispatch(1, "NoSuchKey");
            fail("an unknown key is refused");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void providerKeepsOneValuePerKey() {
        ProviderHub hub = new ProviderHub(new AnnotatedKeyValidator(CProviderHub.class));
        assertNull(hub.obtain(String.class, CProviderHub.C_P_CANVAS_TEXT));
        // With no provider registered, the three-argument obtain returns its fallback.
        assertEquals("none", hub.obtain(String.class, CProviderHub.C_P_CANVAS_TEXT, "none"));
        hub.register(new Provider());
        assertEquals("hello", hub.obtain(String.class, CProviderHub.C_P_CANVAS_TEXT));
        try {
            // A second provider for the same key throws rather than replacing the first.
            hub.register(new Provider());
            fail("a second provider for one key is refused");
        } catch (RuntimeException expected) {
        }
    }
}
