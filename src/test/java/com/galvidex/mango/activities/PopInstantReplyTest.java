/*
 * Opens the instant reply pop-up with a set of default extras for a one-to-one message from Ann,
 * which a test can override through open. Tests check the shown text and names, the conversation
 * intent started by the view button, and that posting event 1065 finishes the screen.
 * ScreenTestSupport opens each screen and destroys it in tearDown.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EventBus;

/**
 * The pop-up for a received message, opened with the extras the notification helper gives it:
 * it shows the text and who sent it, its view button opens that conversation, and event 1065
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopInstantReplyTest {

    @Before
    public void setUp() {
        ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    private static PopInstantReply open(Intent extras) {
        // The test's extras are added last, so a key given there replaces the default; passing
        // name Hikers replaces Ann.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopInstantReply.class)
                .putExtra("name", "Ann")
                .putExtra("sender_name", "Ann")
                .putExtra("address", "5551234")
                .putExtra("text", "see you at 8")
                .putExtra("threadId", 7L)
                .putExtra("messageId", 3L)
                .putExtra("eventType", 0)
                .putExtra("senderType", "phone")
                .putExtras(extras);
        // Opened through ScreenTestSupport so tearDown destroys it.
        return ScreenTestSupport.open(PopInstantReply.class, intent);
    }

    private static String text(PopInstantReply screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReceivedTextAndItsSender() {
        PopInstantReply screen = open(new Intent());

        assertEquals("see you at 8", text(screen, R.id.ellipsized_message));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ellipsized_message).getVisibility());
        assertEquals("Ann", text(screen, R.id.tv_top_name));
        // For a one-to-one message the separate sender line is hidden; the sender's name is the
        // top name.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_sender_name).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_overlay_attachment).getVisibility());
    }

    @Test
    public void groupMessageNamesTheGroupAndTheSender() {
        PopInstantReply screen = open(new Intent().putExtra("name", "Hikers").putExtra("sender_name", "Bob")
                .putExtra("isGroupEvent", true).putExtra("groupId", "g1"));

        assertEquals("Hikers", text(screen, R.id.tv_top_name));
        // For a group event the top line shows the group, and the sender line joins the from
        // string and the sender's name with a space.
        assertEquals(screen.getString(R.string.instant_reply_from) + " Bob", text(screen, R.id.tv_sender_name));
    }

    @Test
    public void viewButtonOpensTheConversationAndCloses() {
        PopInstantReply screen = open(new Intent());
        screen.findViewById(R.id.view_button).performClick();

        // The started intent carries the address as phoneNumber along with the default thread id 7
        // and message id 3.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234", started.getStringExtra("phoneNumber"));
        assertEquals(7L, started.getLongExtra("threadId", -1));
        assertEquals(3L, started.getLongExtra("messageId", -1));
        // Opening the conversation also finishes the pop-up.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeEventClosesIt() {
        PopInstantReply screen = open(new Intent());
        EventBus.getInstance().post(1065);
        // The posted event is delivered only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }
}
