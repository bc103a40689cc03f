/*
 * Drives LoggerSupportScreen and LoggerViewerScreen on a log file in a temporary folder. Setup
 * starts ForegroundApp, sets the logger level to ALL and points AppLogger at a fresh app.log, so
 * every record a test logs lands in that file; openLogger builds the screen with the extras
 * SupportScreen passes. Reading and clearing finish after the call that starts them, so waitFor
 * polls a condition while idling the main looper. The mail test logs to the application's
 * temporary log file instead and unzips the attachment it gets.
 */
package com.galvidex.coreui.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppLogger;
import unnamed.SettingsStore;

/**
 * The logger screen on the app's log file, as SupportScreen opens it: viewing it in the viewer,
 * clearing it, and choosing the log level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String logPath;

    @Before
    public void startApp() throws Exception {
        ForegroundApp.start();
        // The build's default level is kept until the support screen sets one.
        SettingsStore.getInstance().setLoggerLevel(Level.ALL);
        // A new file for each test, so no record carries over from one test to the next.
        logPath = folder.newFile("app.log").getPath();
        AppLogger.getLogger().setLogFileName(logPath);
    }

    @After
    public void stopApp() {
        ForegroundApp.stop();
    }

    private LoggerSupportScreen openLogger(boolean admin) {
        // is_admin decides whether the view button is shown; the clear test opens with false and
        // finds it hidden.
        Intent intent = new Intent().putExtra("log_file_path", logPath).putExtra("log_level", Level.ALL)
                .putExtra("is_admin", admin);
        return Robolectric.buildActivity(LoggerSupportScreen.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of a 20 ms sleep, about two seconds, idling the main looper each round
        // so results posted back from background work are applied.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is asked once more after the loop, so running out of time fails with a
        // clear message.
        assertTrue("timed out", done.call());
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void adminViewsTheLogInTheViewer() throws Exception {
        // Logged before the screen opens, so the file already holds the record when the viewer
        // reads it.
        AppLogger.getLogger().info("shown in viewer");
        LoggerSupportScreen logger = openLogger(true);

        logger.findViewById(R.id.viewLogsButton).performClick();
        Intent started = shadowOf(logger).getNextStartedActivity();
        assertEquals(LoggerViewerScreen.class.getName(), started.getComponent().getClassName());

        // Built from the intent the logger screen started, so the viewer reads the same
        // log_file_path.
        Activity viewer = Robolectric.buildActivity(LoggerViewerScreen.class, started).setup().get();
        TextView shown = (TextView) viewer.findViewById(R.id.logs_content);
        // The viewer shows the level before the message text, as in INFO shown in viewer.
        waitFor(() -> shown.getText().toString().contains("INFO shown in viewer"));
    }

    @Test
    public void viewerPagesTwentyLinesAtATime() throws Exception {
        StringBuilder lines = new StringBuilder();
        // 25 lines, each ending in a semicolon and newline, make one full page of 20 and a second
        // page of 5.
        for (int i = 1; i <= 25; i++) {
            lines.append("line ").append(i).append(";\n");
        }
        File file = folder.newFile();
        Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent().putExtra("log_file_path", file.getPath());
        Activity viewer = Robolectric.buildActivity(LoggerViewerScreen.class, intent).setup().get();
        TextView shown = (TextView) viewer.findViewById(R.id.logs_content);
        View next = viewer.findViewById(R.id.button_page_next);
        waitFor(() -> shown.getText().length() > 0);
        String text = shown.getText().toString();
        assertTrue(text, text.startsWith("line 1;\nline 2;\n") && !text.contains("line 21;"));
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("one to a line", "line 21;\nline 22;\nline 23;\nline 24;\nline 25;\n", shown.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(viewer.findViewById(R.id.button_page_prev).isEnabled());
    }

    /** On the temporary log, as SupportScreen hands it on: mail attaches the log zipped. */
    @Test
    public void mailingTheLogsAttachesThemZipped() throws Exception {
        // Pointing the logger at this file means openLogger passes the same path on to the screen.
        logPath = PingerApplication.getInstance().getTemporaryLogFileName();
        AppLogger.getLogger().setLogFileName(logPath);
        AppLogger.getLogger().info("mailed record");
        LoggerSupportScreen logger = openLogger(true);

        logger.findViewById(R.id.sendLogsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Send opens a choice dialog tagged send_dialog; its positive button leads to the mail
        // chooser checked below.
        DialogFragment choice = (DialogFragment) logger.getSupportFragmentManager().findFragmentByTag("send_dialog");
        ((AlertDialog) choice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(logger).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the zip's location travels in
        // EXTRA_STREAM.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // zip.getPath() is opened as a plain file path, so the stream URI has to name a local
        // file.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.getPath()))) {
            assertEquals("app.log", in.getNextEntry().getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("INFO mailed record"));
        }
    }

    @Test
    public void clearEmptiesTheLogFileAndTheKeptRecords() throws Exception {
        AppLogger.getLogger().info("old record");
        LoggerSupportScreen logger = openLogger(false);
        // Without admin the view button is hidden but keeps its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, logger.findViewById(R.id.viewLogsButton).getVisibility());

        logger.findViewById(R.id.clearLogsButton).performClick();
        // Clearing runs in the background; a record mentioning LogClearTask appears in the file
        // when it is done, so the wait ends there.
        waitFor(() -> log().contains("LogClearTask"));

        assertFalse(log(), log().contains("old record"));
        File kept = folder.newFile();
        // writeToFile dumps the records the logger keeps in memory, which must have lost the old
        // record too, not only the file.
        AppLogger.getLogger().writeToFile(kept.getPath());
        assertFalse(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("old record"));
    }

    @Test
    public void choosingALevelSetsAndStoresIt() {
        LoggerSupportScreen logger = openLogger(true);
        Spinner levels = (Spinner) logger.findViewById(R.id.logsSpinner);

        // Position 1 is SEVERE; the selection both sets AppLogger's level and stores it in
        // SettingsStore.
        levels.setSelection(1);
        // The selection callback comes through the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Level.SEVERE, AppLogger.getLogger().getLevel());
        assertEquals(Level.SEVERE, SettingsStore.getInstance().getLoggerLevel());
    }
}
