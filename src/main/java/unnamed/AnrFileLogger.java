/*
 * Appends stall reports to a per-day log file on external storage, in addition to the inherited
 * log output. logMessage first passes the text to the parent, then appendLog prefixes a UTC
 * timestamp, and writeToFile opens the day's file in append mode. The static date fields cache the
 * built file name between calls, so they are shared by every instance.
 */
package unnamed;

import android.os.Environment;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class AnrFileLogger extends AnrLogger {
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    private static final String logDirectory = Environment.getDataDirectory() + "/" + PingerApplication.getInstance().getProduct();

    private static String cachedDate;
    private static int cachedYear;
    private static int cachedMonth;
    private static int cachedDay;
    private static String fileName;

    @Override
    protected void logMessage(String message) {
        super.logMessage(message);
        appendLog(message);
    }

    public static void appendLog(String string) {
        // Nothing is written when external storage is not mounted; the message is then only in the
        // parent's log.
        if (isExternalStorageMounted()) {
            String dateTime = UIHelper.DateFormatter.formatUtcTimestamp(System.currentTimeMillis());
            writeToFile("\n" + dateTime + " | " + string);
        }
    }

    private static void writeToFile(String data) {
        final Calendar c = Calendar.getInstance();

        FileOutputStream fos = null;
        try {
            // The directory is the external storage root followed by the data directory path and
            // the product name; it is created on first write if absent.
            File dir = new File(externalStorageRoot + logDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Append mode keeps the earlier reports of the same day; I/O errors are only printed
            // and never rethrown, so logging a stall cannot throw.
            fos = new FileOutputStream(new File(dir, buildLogFileName(c)), true);
            fos.write(data.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static String buildLogFileName(Calendar c) {

        // The cached fields start at 0 and DAY_OF_MONTH is never 0, so the first call always
        // builds the date; e.g. month field 0 and day 7 in year Y give Y_1_7_AppANR.log, since
        // MONTH is zero-based.
        if (cachedDay != c.get(Calendar.DAY_OF_MONTH)
                || cachedMonth != c.get(Calendar.MONTH)
                || cachedYear != c.get(Calendar.YEAR)) {
            cachedYear = c.get(Calendar.YEAR);
            cachedMonth = c.get(Calendar.MONTH);
            cachedDay = c.get(Calendar.DAY_OF_MONTH);
            cachedDate = cachedYear + "_" + (cachedMonth + 1) + "_" + cachedDay;
        }

        fileName = cachedDate + "_AppANR.log";

        return fileName;
    }

}
