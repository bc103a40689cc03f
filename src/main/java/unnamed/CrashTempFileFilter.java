/*
 * Accepts only file names ending in ".cls_temp", whatever the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class CrashTempFileFilter implements FilenameFilter {
    @Override
    final public boolean accept(File dir, String name) {
        return name.endsWith(".cls_temp");
    }
}
