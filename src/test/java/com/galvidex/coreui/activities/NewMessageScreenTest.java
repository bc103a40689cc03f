/*
 * Seeds one contact with a single number, points the API host at a closed local port and opens the
 * new message screen, then runs PhoneNumberLoadTask for contact id 1 on that screen. The test
 * idles the main looper in 100 ms steps until a fragment tagged network_error appears. It then
 * checks that no invite_progress_dialog fragment remains. tearDown destroys the screen if one was
 * opened, releases the contact database and stops ForegroundApp.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.galvidex.mango.start.ForegroundApp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ContactDatabase;
import unnamed.PhoneNumberLoadTask;
import unnamed.SettingsStore;

/** A new message to a contact off the network: the invite text is asked for that contact's one number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewMessageScreenTest {
    private ActivityController<CoreNewMessageScreen> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().destroy();
        }
        ContactDatabase.release(RuntimeEnvironment.getApplication());
        ForegroundApp.stop();
    }

    /** With no server to answer, the spinner goes and the network alert tells why. */
    @Test
    public void aFailedInviteTextRequestClosesTheSpinnerAndSaysWhy() throws Exception {
        ForegroundApp.start();
        // Port 0 takes a free port; leaving the try closes the socket, so the configured host then
        // refuses connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SettingsStore.getInstance().setApiHost(InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        // With AsyncTasks running inline, the task's background step runs on the test thread as
        // part of execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContactDatabase contacts = ContactDatabase.getInstance().acquire();
        contacts.insertContactName(1, 1, "Ann", "Lee", 1, 0);
        // The address is inserted with network status 0, the value the group test gives contacts
        // that land in the off-net list.
        contacts.insertContactAddress(1, 1, "+12015550101", "+12015550101", null, 2, "Mobile", 0, 1, 0, 0);
        controller = Robolectric.buildActivity(CoreNewMessageScreen.class).setup();
        CoreNewMessageScreen screen = controller.get();

        // 1 is the id of the contact seeded above.
        new PhoneNumberLoadTask(screen, 1).execute();
        FragmentManager fragments = screen.getSupportFragmentManager();
        long end = System.currentTimeMillis() + 5000;
        while (fragments.findFragmentByTag("network_error") == null && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 100 ms each round, so delayed messages run too;
            // the loop gives up after five seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertNotNull(fragments.findFragmentByTag("network_error"));
        assertNull(fragments.findFragmentByTag("invite_progress_dialog"));
    }
}
