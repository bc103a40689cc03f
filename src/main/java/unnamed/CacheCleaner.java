/*
 * Walks the app directory recursively and deletes files whose last modification is more than a day
 * old, keeping the directories themselves. Paths ending in a dot are skipped, and each failed
 * delete is logged as severe.
 */
package unnamed;

import java.io.File;
import java.util.logging.Level;

public class CacheCleaner {

    public static void cleanCache() {

        File curCache = new File(StoragePaths.APP_DIR);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        long timeout = 24 * 60 * 60 * 1000;

        if (curCache.exists() && curCache.isDirectory()) {
            deleteExpired(curCache, timeout);
        }
    }

    private static void deleteExpired(File cachedFile, long timoutMillis) {

        if (cachedFile.isDirectory()) {
            File[] files = cachedFile.listFiles();

            for (File file : files) {
                deleteExpired(file, timoutMillis);
            }

        } else {
            // Paths ending in '.' are skipped; this test also covers '..'.
            if (!(cachedFile.getPath().endsWith(".") || cachedFile.getPath().endsWith(".."))) {
                if ((cachedFile.lastModified() + timoutMillis) < System.currentTimeMillis()) {
                    if (!cachedFile.delete()) {
                        AppLogger.getLogger().log(Level.SEVERE, "could not delete file while cleaning up cached items");
                    }
                }
            }
        }
    }
}
