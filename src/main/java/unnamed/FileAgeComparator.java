package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first (by last modification), so the oldest are deleted first.
 */
public class FileAgeComparator implements Comparator<File> {
    public FileAgeComparator(DownloadAnimatedImageTask task) {
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
