/*
 * Exercises AppLogger after AppLogger.init: records stay in the logger until writeToFile dumps
 * them, setLevel filters what is kept, and EventBus messages with codes 5002 and 5003 clear the
 * records or set the level. Those orders take effect only when arg1 equals the logger's hashCode.
 * Each test inits the logger first, and @After clears the SettingsStore instance that the level
 * test installs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppLogger logger;

    @Before
    public void startLog() {
        // The clear test expects exactly one line after logging "kept", so it relies on the logger
        // holding no records at the start of a test.
        AppLogger.init("test", "com.example");
        logger = AppLogger.getLogger();
    }

    @After
    public void dropStore() {
        // Without this, the store installed by the level test would stay as the shared instance
        // for later tests.
        SettingsStore.setInstance(null);
    }

    private List<String> written() throws Exception {
        File file = folder.newFile();
        // Each call writes into a new temporary file, so two calls within one test can be
        // compared.
        logger.writeToFile(file.getPath());
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Builds a message with the given code, arg1 and payload and posts it on the EventBus the
     * logger listens to.
     */
    private static void send(int what, int arg1, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.obj = obj;
        EventBus.getInstance().sendMessage(message);
    }

    @Test
    public void recordsAreWrittenToTheFileTheSupportScreensRead() throws Exception {
        logger.info("first");
        logger.log(Level.WARNING, new IllegalStateException("boom"));
        logger.setLevel(Level.SEVERE);
        // At SEVERE, this INFO record is dropped, which the loop below checks by looking for its
        // text in every written line.
        logger.log(Level.INFO, new IllegalArgumentException("filtered out"));

        List<String> lines = written();
        assertTrue(lines.get(0), lines.get(0).endsWith(" INFO first"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" WARNING java.lang.IllegalStateException: boom"));
        for (String line : lines) {
            assertTrue(line, !line.contains("filtered out"));
        }

        File named = folder.newFile();
        // The named file ends up holding the two earlier lines plus the new one, so naming a file
        // carries the existing records into it and later records are appended: 2 lines become 3,
        // the last ending " SEVERE later".
        logger.setLogFileName(named.getPath());
        logger.severe("later");
        List<String> appended = Files.readAllLines(named.toPath(), StandardCharsets.UTF_8);
        assertEquals(lines.size() + 1, appended.size());
        assertTrue(appended.get(lines.size()).endsWith(" SEVERE later"));
    }

    @Test
    public void clearOrderClearsRecordsOnlyWhenArg1IsThisLogger() throws Exception {
        logger.info("kept");
        // arg1 of hashCode plus one names some other logger, so the clear is ignored and the one
        // record remains.
        send(5002, logger.hashCode() + 1, null);
        assertEquals(1, written().size());

        send(5002, logger.hashCode(), null);
        assertTrue(written().isEmpty());
    }

    @Test
    public void levelOrderSetsAndStoresLevelOnlyWhenArg1IsThisLogger() {
        // The fields SettingsStore.init sets before it reaches the connection lookup.
        SettingsStore store = new SettingsStore();
        store.statePrefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("logger_test", Context.MODE_PRIVATE);
        store.setState(1);
        SettingsStore.setInstance(store);

        send(5003, logger.hashCode() + 1, Level.OFF);
        // A null level means none is set on the logger itself, so the order aimed at another
        // logger changed nothing.
        assertNull(logger.getLevel());

        send(5003, logger.hashCode(), Level.OFF);
        assertEquals(Level.OFF, logger.getLevel());
        // The level is also kept in the SettingsStore, which is why the test installs a store
        // before sending.
        assertEquals(Level.OFF, store.getLoggerLevel());
    }
}
