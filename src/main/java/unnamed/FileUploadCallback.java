package unnamed;

import java.io.File;
import java.util.List;

/**
 * Single-method callback that sends files to one address.
 */
interface FileUploadCallback {
    /**
     * @param to the address the files are bound for
     * @param fileUploadOrder the files to upload
     * @return true if files from {@code fileUploadOrder} were sent successfully.
     */
    public boolean upload(final String to, final List<File> fileUploadOrder);
}
