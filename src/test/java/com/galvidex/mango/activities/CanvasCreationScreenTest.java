/*
 * Robolectric tests that drive CanvasCreationScreen through the shared ScreenTestSupport harness,
 * started before each test and stopped after it. Each test opens the screen with open(), which
 * runs the main looper's queued work, then acts on its views and checks what follows. shownTools
 * finds the tools fragment that is showing, and tapModule clicks a content bar icon after waiting
 * out the switch lockout in real time. Together they check the starting module, the send path
 * through the addressing screen and its result, a cancelled address pick, module switching, touch
 * routing and the preselected module extra.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaGalleryFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaTextFragment;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import unnamed.ContentBarType;

/**
 * The canvas creation screen the inbox opens: its content bar offers the modules, text typed on
 * the canvas is sent through the addressing screen, whose pick goes back as the screen's result,
 * and each module puts its own tools in the tools area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CanvasCreationScreenTest {

    @Before
    public void setUp() {
        // Pairs with stop() in tearDown, so no screen or harness state is carried from one test
        // into the next.
        ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    private static CanvasCreationScreen open(Intent intent) {
        CanvasCreationScreen screen = ScreenTestSupport.open(CanvasCreationScreen.class, intent);
        // Work the screen posts while starting, such as fragment commits, waits in the paused main
        // looper until idle() runs it; without this the tools area could still be empty when a
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The fragment showing in the tools area. */
    private static Fragment shownTools(CanvasCreationScreen screen) {
        // Checks every fragment the manager holds and returns the first one in the tools container
        // that is not hidden. It returns null when none match, so an instanceof assertion fails
        // rather than throwing.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.tools_area_container && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Taps a module icon of the content bar, past the 300 ms (wall clock) refused after a switch. */
    private static View tapModule(CanvasCreationScreen screen, ContentBarType module) throws InterruptedException {
        // The lockout is measured on the wall clock, so advancing Robolectric's fake clock would
        // not clear it. Sleeping 350 ms leaves a 50 ms margin over 300, and every call pays it,
        // the first tap included.
        Thread.sleep(350);
        // Picks the icon by the enum's ordinal, which relies on the icons being added in
        // ContentBarType order; GALLERY's ordinal selects the gallery icon.
        View icon = ((ViewGroup) screen.findViewById(R.id.module_icons_container)).getChildAt(module.ordinal());
        icon.performClick();
        // Runs the switch the click posted so the new tools fragment is committed before the
        // caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return icon;
    }

    @Test
    public void opensOnTheTextModuleWithAllModulesOfferedAndSendOff() {
        CanvasCreationScreen screen = open(new Intent());

        // One icon for each ContentBarType value.
        assertEquals(ContentBarType.values().length, ((ViewGroup) screen.findViewById(R.id.module_icons_container)).getChildCount());
        assertTrue(shownTools(screen) instanceof ToolsAreaTextFragment);
        assertFalse(screen.findViewById(R.id.send_button).isEnabled());
    }

    @Test
    public void typedTextIsSentThroughAddressingAndThePickedConversationIsTheResult() {
        CanvasCreationScreen screen = open(new Intent());

        ((EditText) screen.findViewById(R.id.focus_keeper_text)).setText("hello");
        // Lets the text change take effect before the send button's enabled state is read.
        shadowOf(Looper.getMainLooper()).idle();
        View send = screen.findViewById(R.id.send_button);
        assertTrue(send.isEnabled());
        send.performClick();

        // Takes the start request the send click recorded; the assertions below read its target
        // class, request code and extra.
        IntentForResult addressing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UnifiedMangoAddressingScreen.class.getName(), addressing.intent.getComponent().getClassName());
        assertEquals(77, addressing.requestCode);
        assertTrue(addressing.intent.getBooleanExtra("extra_from_unaddressed_canvas_creation_screen", false));

        Intent picked = new Intent().putExtra("new_message_thread_id", 42L).putExtra("new_message_phone_number", "5551234");
        // The shadow looks up the request code it recorded for this intent, so the result comes
        // back to the screen under code 77.
        shadowOf(screen).receiveResult(addressing.intent, Activity.RESULT_OK, picked);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // assertSame requires the screen to hand back the very Intent it received, not one built
        // from its extras.
        assertSame(picked, shadowOf(screen).getResultIntent());
    }

    @Test
    public void cancelledAddressingKeepsTheCanvasOpen() {
        CanvasCreationScreen screen = open(new Intent());
        ((EditText) screen.findViewById(R.id.focus_keeper_text)).setText("hello");
        screen.findViewById(R.id.send_button).performClick();

        // A cancel with null data must leave the screen open and keep the typed text, as the two
        // assertions below check.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertEquals("hello", ((EditText) screen.findViewById(R.id.focus_keeper_text)).getText().toString());
    }

    @Test
    public void switchingModulesChangesTheToolsArea() throws InterruptedException {
        CanvasCreationScreen screen = open(new Intent());

        View gallery = tapModule(screen, ContentBarType.GALLERY);
        assertTrue(shownTools(screen) instanceof ToolsAreaGalleryFragment);
        assertTrue(gallery.isSelected());

        tapModule(screen, ContentBarType.CAMERA);
        assertTrue(shownTools(screen) instanceof ToolsAreaCameraFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_preview_container).getVisibility());
        // INVISIBLE, not GONE: the composing container is hidden but still takes its layout space
        // while the camera preview shows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.composing_container).getVisibility());

        tapModule(screen, ContentBarType.TEXT);
        assertTrue(shownTools(screen) instanceof ToolsAreaTextFragment);
        // Switching back to TEXT makes the camera preview GONE again.
        assertEquals(View.GONE, screen.findViewById(R.id.camera_preview_container).getVisibility());
    }

    @Test
    public void aTouchBesideTheTypedTextReachesTheBackground() {
        CanvasCreationScreen screen = open(new Intent());
        ((EditText) screen.findViewById(R.id.focus_keeper_text)).setText("hello");
        shadowOf(Looper.getMainLooper()).idle();
        // The canvas is taken to be the text layer's parent view.
        View canvas = (View) screen.findViewById(R.id.layer_text).getParent();

        // The bottom-right pixel inside the canvas bounds is far from the short text, so the touch
        // has to land on whatever lies under it there.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, canvas.getWidth() - 1, canvas.getHeight() - 1, 0);
        assertTrue("the background layer takes it", canvas.dispatchTouchEvent(down));
    }

    @Test
    public void preselectedModuleExtraOpensThatModule() {
        // The extra carries the module's ordinal as an int, not the enum value.
        CanvasCreationScreen screen = open(new Intent().putExtra("extra_preselected_module", ContentBarType.MUSIC.ordinal()));

        assertTrue(shownTools(screen) instanceof ToolsAreaMusicFragment);
    }
}
