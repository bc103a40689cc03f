package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BackgroundRestrictionReport {

    /**
     * Saves report contents to file. Creates a new text file with the name "background_restrictions_" + currentTime + ".txt"
     *
     * @param reportText - The text to save to file
     *
     * @return <b>true</b> if the file was saved, <b>false</b> otherwise.
     */
    public static boolean saveReportToFile(String reportText) {
        // The file goes in the external storage root and is named after the current time in
        // milliseconds.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean success;

        // Build the filename
        long currentTime = System.currentTimeMillis();
        String fileName = "/background_restrictions_" + currentTime + ".txt";
        String fullPath = rootPath + fileName;

        // Create the file object
        File backgroundReport = new File(fullPath);

        // Save the report
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(backgroundReport);
            // Encodes with the platform default charset.
            fos.write(reportText.getBytes());

            // Is so, we were succesful
            success = true;
        } catch (FileNotFoundException e) {
            // If the file failed to open for some reason, we failed
            success = false;
        } catch (IOException e) {
            success = false;
        } finally {
            // Always try to close the file stream to prevent leaks
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // A failed close reports false even if the write succeeded.
                success = false;
            }
        }

        return success;
    }


    /**
     * Gets the background restriction report in a String format to be displayed in the UI
     *
     * @param context - The application Context
     *
     * @return A formatted report ready for display to the UI
     */
    public static String buildReport(Context context) {
        // Query the content provider
        Cursor cursor = RestrictionRecords.queryAll(context);

        StringBuilder builder = new StringBuilder();

        // Each restriction adds its name and count, a blank line, then its metadata lines.
        while (cursor.moveToNext()) {
            // If there is no name, show the id instead
            String name = cursor.getString(cursor.getColumnIndex("restriction_name"));

            int count = cursor.getInt(cursor.getColumnIndex("count"));
            int id = cursor.getInt(cursor.getColumnIndex("restriction_identifier"));

            // An empty or null name shows the numeric id instead, for example "42 (3)".
            builder.append(TextUtils.isEmpty(name) ? id : name).append(" (").append(count).append(")");
            builder.append("\n\n");
            builder.append(buildMetaDataReport(id, context));
        }

        cursor.close();
        return builder.toString();
    }

    /**
     * Gets a report of the associated meta data for a given id.
     */
    private static String buildMetaDataReport(int id, Context context) {
        // Counts how many rows share each metadata string; a null string counts under the null
        // key.
        Cursor cursor = RestrictionRecords.queryById(id, context);
        StringBuilder builder = new StringBuilder();

        // Group the by type
        Map<String, Integer> map = new HashMap<String, Integer>();
        while (cursor.moveToNext()) {
            // Get the meta data for the item
            String metaData = cursor.getString(cursor.getColumnIndex("restriction_meta_data"));

            if (map.containsKey(metaData)) {
                map.put(metaData, map.get(metaData) + 1);
            } else {
                map.put(metaData, 1);
            }
        }
        cursor.close();

        // HashMap order is not defined, so the order of the groups can differ between runs.
        for(Map.Entry<String, Integer> entry : map.entrySet()) {
            String meta = entry.getKey();
            // Each group prints its count in parentheses on one line and the metadata on the next.
            builder.append("(" + entry.getValue() + ")\n" + meta + "\n");
        }

        return builder.toString();
    }
}
