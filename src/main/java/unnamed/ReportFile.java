package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * File abstraction used for storing reports of any kind.
 *
 */
class ReportFile {

    /**
     * File where report is stored
     */
    private final File file;

    /**
     * Meta information related to the report
     */
    private final Map<String, String> params;

    /**
     * Instantiates a new report file.
     *
     * @param file the file
     */
    public ReportFile(File file) {
        this(file, Collections.<String, String>emptyMap());
    }

    /**
     * Instantiates a new report file.
     *
     * @param file the file
     * @param params the parameters
     */
    public ReportFile(File file, Map<String, String> params) {
        this.file = file;
        // Copied, so later changes to the caller's map do not leak in.
        this.params = new HashMap<String, String>(params);
        // length() is 0 for an empty or missing file; then the default params are added,
        // overwriting equal keys.
        if (this.file.length() == 0) {
            this.params.putAll(CacheExecutor.defaultReportParams);
        }
    }

    /**
     * Returns the path to the file.
     *
     * @return the path to the file
     */
    public File getFile() {
        return file;
    }

    /**
     * Getter for the file's name
     *
     * @return the name of the file
     */
    public String getFileName() {
        return getFile().getName();
    }

    /**
     * Getter for the file name without the extension/suffix.
     *
     * @return the name of the file without the extension
     */
    public String getNameWithoutExtension() {
        String name = getFileName();
        int lastIndexOfPeriod = name.lastIndexOf('.');
        // The name must contain a period: lastIndexOf returns -1 otherwise and substring throws.
        // Example: "a.b.log" gives "a.b".
        return name.substring(0, lastIndexOfPeriod);
    }

    /**
     * General parameters that need to be associated to the file.
     *
     * @return the parameters associated to the file
     */
    public Map<String, String> getParams() {
        // Read-only view; put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(params);
    }

    /**
     * Attempts to remove the file from filesystem.
     *
     * @return true, if file was successfully deleted, false otherwise
     */
    public boolean remove() {
        AppLogger.getLogger().fine("Removing report at " + file.getPath());
        return file.delete();
    }
}
