/*
 * Checks the event bus that hands request results to listeners. It covers per-id registrations
 * with a priority, catch-all listeners, delivery of a background post on the main looper, dropped
 * results of cancelled requests, and, through the screen start-up, the request restrictor. Each
 * listener records its name plus the message id, and the thread it ran on, into shared lists that
 * the assertions compare in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.galvidex.mango.start.ScreenStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    /**
     * Filled in call order, with entries such as first7: listener name followed by message what.
     */
    private final List<String> heard = new ArrayList<String>();
    private final List<Thread> threads = new ArrayList<Thread>();

    private RequestCallback listener(final String name) {
        return new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                heard.add(name + message.what);
                threads.add(Thread.currentThread());
            }
        };
    }

    private static AbstractRequest request() {
        // A request with id 1 that does no processing; it serves only as the identity that cancel
        // and post compare.
        return new AbstractRequest(1) {
            @Override
            protected void processMessage(Message msg) {
            }
        };
    }

    @Test
    public void backgroundPostReachesListenersOfItsIdOnMainLooperByPriority() throws Exception {
        final EventBus bus = new EventBus();
        // first has -1, default none, and late and alsoLate 5. The expected order puts lower
        // values first, keeps registration order between equal ones, and puts the catch-all
        // listener after every per-id listener.
        bus.register(7, listener("late"), 5);
        bus.register(7, listener("first"), -1);
        bus.register(7, listener("default"));
        bus.register(7, listener("alsoLate"), 5);
        bus.register(8, listener("other"));
        bus.addListener(listener("all"));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(7);
            }
        });
        worker.start();
        // join makes sure the post has happened before checking that nothing has been delivered
        // yet.
        worker.join();
        assertTrue("nothing is delivered on the posting thread", heard.isEmpty());

        // Idling the main looper runs the queued delivery; the listener on id 8 hears nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first7", "default7", "late7", "alsoLate7", "all7"), heard);
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void removedCatchAllListenerKeepsItsIdsUnlessRemovedFromAll() {
        EventBus bus = new EventBus();
        RequestCallback top = listener("top");
        bus.register(3, top);
        bus.addListener(top);
        // Posted on the main thread, these reach listeners without idling the looper.
        bus.post(3);
        bus.post(4);
        assertEquals(Arrays.asList("top3", "top4"), heard);

        // false removes only the catch-all registration, so id 3 still reaches top and id 4 no
        // longer does.
        bus.removeListener(top, false);
        bus.post(3);
        bus.post(4);
        assertEquals(Arrays.asList("top3", "top4", "top3"), heard);

        // unregister drops the per-id registration as well, so nothing more is heard.
        bus.unregister(top);
        bus.post(3);
        assertEquals(3, heard.size());
    }

    @Test
    public void resultOfCancelledRequestIsDropped() {
        EventBus bus = new EventBus();
        bus.register(9, listener("l"));
        AbstractRequest cancelled = request();
        AbstractRequest live = request();
        // A result posted for this request is dropped, even though a listener waits on its id.
        bus.cancel(cancelled);

        Message dropped = Message.obtain();
        dropped.what = 9;
        bus.post(cancelled, dropped);
        assertTrue(heard.isEmpty());

        Message delivered = Message.obtain();
        delivered.what = 9;
        bus.post(live, delivered);
        assertEquals(Arrays.asList("l9"), heard);
    }

    @Test
    public void restrictiveRestrictorRejectsUnlistedRequestsAndLetsAlwaysAllowedOnesGo() {
        ScreenStart.start();
        try {
            // After the screen start-up, the registration request comes back with -9283 in arg1,
            // while the communications request is let through.
            assertEquals(-9283, new PhoneRegisterRequest(false, false).executeSync().arg1);
            assertNotEquals(-9283, new CommunicationsRequest(0).executeSync().arg1);
        } finally {
            ScreenStart.stop();
        }
    }
}
