/*
 * Runs error reports end to end against a local API server. The submitter stores a throwable as a
 * report row, sends pending rows over HTTP and deletes them once the server has them. The request
 * runs off the test thread, so tests poll with waitFor, which idles the main looper until
 * callbacks and database cleanup have happened. Server state is read by reflection from its store.
 * setUp points the settings at the server's host before any request is built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.Message;

import com.galvidex.mango.start.AppUnderTest;
import com.galvidex.server.LocalApiServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Error reports go over HTTP, unsigned, to the local API server, and come back as the app's Message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorReportHttpTest {
    /**
     * Replaced inside a test that stops the server and starts a new one, so tearDown stops
     * whichever is current.
     */
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        AppUnderTest.start();
        // Port 0 asks for any free port, so the host has to be read back from the server instead
        // of fixed.
        server = LocalApiServer.start(0);
        SettingsStore.getInstance().setApiHost(server.getHost());
    }

    @After
    public void tearDown() throws Exception {
        // The submitter's static instance is subscribed on the bus under 1078. Unsubscribing and
        // clearing it stops a later test from reaching this one's subscriber.
        if (ErrorReportSubmitter.instance != null) {
            EventBus.getInstance().unsubscribe(1078, ErrorReportSubmitter.instance);
            ErrorReportSubmitter.instance = null;
        }
        // Drops the report database singleton between tests, as is done above for the submitter.
        ReflectionHelpers.setStaticField(ErrorReportDatabase.class, "INSTANCE", null);
        server.stop();
        AppUnderTest.stop();
    }

    @Test
    public void submitterSendsStoredReportAndDeletesItOnceTheServerHasIt() throws Exception {
        ErrorReportSubmitter submitter = ErrorReportSubmitter.getInstance();
        // onThrowable stores the report right away, so the count is already 1 before any
        // submission.
        submitter.onThrowable(new IllegalStateException("boom"));
        assertEquals(1, storedReports());

        submitter.submitPendingReports();

        // The row is deleted only once the server has the report, so waiting for a zero count also
        // waits for the upload.
        waitFor(() -> storedReports() == 0);
        List<JSONObject> reports = serverReports();
        assertEquals(1, reports.size());
        assertEquals("/log/reportErrors", reports.get(0).getString("route"));
        // errorReport holds one entry per stored report. errorMessage is the throwable's string
        // form: class name, then message.
        JSONObject sent = reports.get(0).getJSONObject("body").getJSONArray("errorReport").getJSONObject(0);
        assertEquals("IllegalStateException", sent.getString("errorName"));
        assertEquals("java.lang.IllegalStateException: boom", sent.getString("errorMessage"));
    }

    @Test
    public void failedSubmissionKeepsTheReportAndLetsTheNextOneSendIt() throws Exception {
        ErrorReportSubmitter submitter = ErrorReportSubmitter.getInstance();
        submitter.onThrowable(new IllegalArgumentException("lost"));
        // With the server stopped the send fails, and the stored row must survive.
        server.stop();

        submitter.submitPendingReports();

        // The submitter's request field returns to null when the attempt ends, which marks the
        // failed send as finished.
        waitFor(() -> ReflectionHelpers.getField(submitter, "request") == null);
        assertEquals(1, storedReports());

        // A new server gets its own port, so the host setting is updated before the retry.
        server = LocalApiServer.start(0);
        SettingsStore.getInstance().setApiHost(server.getHost());
        submitter.submitPendingReports();
        waitFor(() -> storedReports() == 0);
        assertEquals(1, serverReports().size());
    }

    @Test
    public void requestDeliversLatestTimestampOnTheBusAndSendsWebServiceFields() throws Exception {
        // The web report's timestamp 300 is larger than the client report's 100, and 300 is the
        // value the result must give as the latest.
        WebServiceResponse webReport = new WebServiceResponse("2026-12-15", "IOException", "reset", "1.0", "trace",
                "https://host/1.0/my", 300L);
        webReport.setErrorCode(404);
        webReport.setOperation("getProfile");
        ErrorReport clientReport = new ClientMessage("2026-12-15", "NullPointerException", "npe", "1.0", "trace", "none", 100L);
        AtomicReference<Message> delivered = new AtomicReference<>();
        RequestCallback listener = (request, msg) -> {
            // Delivery must happen on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            // The message is copied because the bus may recycle the original once the callback
            // returns.
            delivered.set(Message.obtain(msg));
        };
        EventBus.getInstance().subscribe(1078, listener);
        try {
            new ErrorReportRequest(Arrays.asList(clientReport, webReport)).send();
            waitFor(() -> delivered.get() != null);
        } finally {
            EventBus.getInstance().unsubscribe(1078, listener);
        }

        Message msg = delivered.get();
        assertEquals(0, msg.arg1);
        assertEquals(300L, ((ErrorReportRequest.LatestErrorResult) msg.obj).getLatest());
        // Index 1 is the web report, second in the list sent; its extra errorCode and operation
        // fields must reach the server.
        JSONObject sent = serverReports().get(0).getJSONObject("body").getJSONArray("errorReport").getJSONObject(1);
        assertEquals(404, sent.getInt("errorCode"));
        assertEquals("getProfile", sent.getString("operation"));
    }

    private static int storedReports() {
        ErrorReportDatabase db = ErrorReportDatabase.getInstance();
        db.acquire();
        // acquire is paired with the close in finally, and try-with-resources closes the cursor
        // before that.
        try (Cursor cursor = db.queryAll()) {
            return cursor.getCount();
        } finally {
            IoUtils.DbUtils.close(db);
        }
    }

    private List<JSONObject> serverReports() {
        // Reads the list under the store's monitor but returns the list itself, not a copy.
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            return ReflectionHelpers.getField(store, "reports");
        }
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The assertion fails the test once the deadline passes. The 20 ms sleep between idles
        // gives the request's background thread time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
