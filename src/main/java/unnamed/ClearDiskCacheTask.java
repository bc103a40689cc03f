/*
 * Job that, when run, wraps the given file in a ReportFile with CrashHandler's report parameters
 * and passes it to a CacheExecutor built over the consent state's disk cache store; it does
 * nothing while no store exists.
 */
package unnamed;

import java.io.File;

final class ClearDiskCacheTask extends Job {
    private File file;

    ClearDiskCacheTask(CrashHandler crashHandler, File file) {
        this.file = file;
    }

    @Override
    public final void execute() {
        DiskCacheStore diskCacheStore = ConsentState.getInstance().getDiskCacheStore();

        if (diskCacheStore != null) {
            CacheExecutor cacheExecutor = new CacheExecutor(diskCacheStore);
            ReportFile reportFile = new ReportFile(this.file, CrashHandler.REPORT_PARAMS);
            cacheExecutor.execute(reportFile);
        }
    }
}
