// Stand-in for the Crashlytics session-analytics file directory (outside code; the app names it in
// package unnamed). It only answers whether the directory holds any files.
package unnamed;

import java.io.File;

public class CacheDirectory {
    private final File directory;

    public CacheDirectory(File directory) {
        this.directory = directory;
    }

    public boolean isEmpty() {
        String[] names = directory.list();
        return names == null || names.length == 0;
    }
}
