package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Clears crash reports out of the disk cache once they are handled.
 */
final class CacheExecutor {
    /** Marks a report whose file was empty when it was picked up. */
    static final Map<String, String> defaultReportParams = Collections.singletonMap("empty_report", "true");

    private final DiskCacheStore store;

    CacheExecutor(DiskCacheStore store) {
        this.store = store;
    }

    /** Deletes the report's file from the cache; a report that cannot be deleted is logged. */
    void execute(ReportFile report) {
        if (!report.remove()) {
            AppLogger.getLogger().warning("CacheExecutor: could not remove " + report.getFileName() + " " + report.getParams()
                    + " from " + store);
        }
    }
}
