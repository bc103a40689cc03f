package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class NameContainsFilter implements FilenameFilter {

    private final String nameFragment;

    public NameContainsFilter(String nameFragment) {
        this.nameFragment = nameFragment;
    }

    /**
     * Accepts any file that contains the {@code #nameFragment} and doesn't end with
     * .cls_temp extension.
     *
     * @param dir  the directory
     * @param name the file name
     * @return <code>true</code> if the file is acceptable, <code>false</code> otherwise
     */
    @Override
    public final boolean accept(File dir, String name) {
        // Case-sensitive. With fragment "log", "app_log.txt" passes, while "app_log.cls_temp" and
        // "APP_LOG.txt" do not.
        return name.contains(nameFragment) && !name.endsWith(".cls_temp");
    }
}
