/*
 * Collects crash and web-service failure reports into a local database and uploads the stored
 * batch in one request. Crash callbacks turn each throwable into a report, stamp it with the
 * current time and app version, and save it. submitPendingReports loads every stored report and
 * sends them in a single ErrorReportRequest. At most one request is in flight, tracked by the
 * request field. When the request completes with message 1078, the field is cleared, and after a
 * success the reports up to the server's latest timestamp are deleted.
 */
package unnamed;

import android.database.Cursor;
import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to submit the generated crash reports to the server,
 * using {@link ErrorReportRequest} instances. The reports are
 * stored in a database before send.
 * Also single error reports are generated here by responding to
 * detailed throwable reports.
 */
public final class ErrorReportSubmitter implements CrashReporter.ReportListener, RequestCallback {

    private final String appVersionName;
    private ErrorReportRequest request;
    public static ErrorReportSubmitter instance;

    private ErrorReportSubmitter() {
        // Subscribes to event 1078, the same code handled in onRequestCompleted, so that
        // completion of the upload reaches this instance.
        EventBus.getInstance().subscribe(1078, this);
        appVersionName = CoreApplication.getCoreInstance().getVersionName();
    }

    public synchronized static ErrorReportSubmitter getInstance() {
        if (instance == null) {
            instance = new ErrorReportSubmitter();
        }
        return instance;
    }

    public void registerListeners() {
        CrashReporter.getInstance().setListener(this);
        AppLogger.getLogger().info("ErrorReportSubmitter: Registered for listeners");
    }

    public void submitPendingReports() {
        // A non-null request means an upload is still pending, so the call only logs. An empty
        // database also sends nothing and leaves request null.
        if (request == null) {
            List<ErrorReport> reports = loadPendingReports();
            if (reports.size() > 0) {
                request = new ErrorReportRequest(reports);
                request.setCallback(this);
                AppLogger.getLogger().info("ErrorReportSubmitter: Performing error request submission");
                request.send();
            } else {
                AppLogger.getLogger().info("ErrorReportSubmitter: No error reports to be sent");
            }
        } else {
            AppLogger.getLogger().info("ErrorReportSubmitter: Error already in progress. No new request will be performed");
        }
    }

    @Override
    public void onThrowable(Throwable throwable) {
        Checks.require(DebugFlags.enabled && throwable != null,
                "ErrorReportSubmitter: Invalid throwable parameter");

        long timestamp = System.currentTimeMillis();
        String currentDate = IoUtils.TimeFormat.formatFullTimestamp(timestamp);
        // Client crash report: the date is formatted from the same millisecond timestamp that is
        // stored with it, and "none" fills the field that onDetailed fills with the request URL.
        ErrorReport report = new ClientMessage(
                currentDate, throwable.getClass().getSimpleName(), throwable.toString(),
                appVersionName, stackTraceToString(throwable.getStackTrace()), "none", timestamp);
        saveReport(report);
        AppLogger.getLogger().info("ErrorReportSubmitter: Saving client error report to db");
    }

    @Override
    public void onDetailed(Throwable throwable, int requestId, String operid,
                           String requestUrl, String responseError) {
        Checks.require(DebugFlags.enabled && throwable != null, "Invalid throwable parameter");

        long timestamp = System.currentTimeMillis();
        String currentDate = IoUtils.TimeFormat.formatFullTimestamp(timestamp);
        // Same fields as a client report, except the request URL. The request id and operation id
        // are then set on the result as error code and operation.
        ErrorReport report = new WebServiceResponse(currentDate, throwable.getClass().getSimpleName(),
                throwable.toString(), appVersionName, stackTraceToString(throwable.getStackTrace()),
                requestUrl, timestamp);

        ((WebServiceResponse) report).setErrorCode(requestId);
        ((WebServiceResponse) report).setOperation(operid);
        saveReport(report);
        AppLogger.getLogger().info("ErrorReportSubmitter: Saving webservice error report to db");
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg) {
        switch (msg.what) {
            case 1078:
                if (!MessageUtils.hasError(msg)) {
                    long latest = ((ErrorReportRequest.LatestErrorResult) msg.obj).getLatest();
                    // Removes only the reports older than the latest timestamp the server
                    // acknowledged, so reports saved while the upload was running can survive for
                    // the next batch.
                    deleteReportsBefore(latest);
                    AppLogger.getLogger().info("ErrorReportSubmitter: Deleting all the old sent logs");
                }
                // Cleared whether the upload succeeded or failed, so a later submitPendingReports
                // call can try again.
                request = null;
                break;
        }
    }

    private void deleteReportsBefore(long latest) {
        ErrorReportDatabase db = ErrorReportDatabase.getInstance();
        try {
            db.acquire();
            db.deleteOlderThan(latest);
        } finally {
            IoUtils.DbUtils.close(db);
        }
    }

    /**
     * Writes one frame per line with the platform line separator, ending with a trailing
     * separator. For example, two frames give "frameA" + sep + "frameB" + sep. A null array gives
     * an empty string.
     */
    private String stackTraceToString(final StackTraceElement[] stackTrace) {
        String result = "";
        String separator = System.getProperty("line.separator");
        if (stackTrace != null) {
            for (StackTraceElement ste : stackTrace) {
                result += ste.toString() + separator;
            }
        }
        return result;
    }

    private void saveReport(ErrorReport report) {
        ErrorReportDatabase db = ErrorReportDatabase.getInstance();
        try {
            db.acquire();
            // The store is trimmed before the insert, so the new report is added after trimming.
            db.trimToSize(99);
            db.insert(report);
        } finally {
            IoUtils.DbUtils.close(db);
        }
    }

    private List<ErrorReport> loadPendingReports() {
        ErrorReportDatabase db = ErrorReportDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.acquire();
            cursor = db.queryAll();
            final List<ErrorReport> reports = new ArrayList<ErrorReport>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 1 holds the report as JSON and column 2 its timestamp. The timestamp from
                // the column overwrites whatever the parsed report carried.
                String stringReport = cursor.getString(1);
                long timestamp = cursor.getLong(2);
                ErrorReport report = ErrorReport.fromJson(stringReport);
                report.setTimestamp(timestamp);
                reports.add(report);
            }
            return reports;
        } finally {
            IoUtils.DbUtils.close(cursor);
            IoUtils.DbUtils.close(db);
        }
    }

}
