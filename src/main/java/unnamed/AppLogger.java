/*
 * Keeps one shared logger: init replaces it and subscribes the new one to two EventBus ids, while
 * getLogger makes an unsubscribed one named "app" if init has not run. Each loggable record is
 * formatted in append, which writes it to the Android log, to a ring of recent lines and, once a
 * file name is set, to that file. Every method that touches the ring or the file is synchronized
 * on the instance.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The app's one log: each record goes to the debug log and is kept in memory; once a log file is
 * named it is appended there too, and writeToFile copies the kept records to a file the support
 * screens read and send.
 */
public class AppLogger extends Logger implements RequestCallback {

    /**
     * The ring keeps the newest 2000 lines: the 2001st append drops the oldest.
     */
    private static final int MAX_LINES = 2000;
    private static AppLogger instance;

    private final String tag;
    private final ArrayDeque<String> lines = new ArrayDeque<String>();
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized append.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * While null, records go only to the Android log and the ring.
     */
    private String logFileName;

    protected AppLogger(String name) {
        super(name, null);
        tag = name;
        // Records stop here instead of also reaching the parent logger's handlers.
        setUseParentHandlers(false);
    }

    /**
     * Starts the app's log under the product's name. It follows the support screen's orders on the
     * EventBus: 5002 clears the kept records, 5003 sets and stores the level (obj), each only when
     * arg1 is this logger's hashCode.
     */
    public static synchronized void init(String product, String packageName) {
        if (instance != null) {
            // The replaced logger is unsubscribed, so it no longer receives the two orders.
            EventBus.getInstance().unregister(instance);
        }
        // The name also serves as the Android log tag.
        instance = new AppLogger(product != null ? product : packageName);
        EventBus.getInstance().register(5002, instance);
        EventBus.getInstance().register(5003, instance);
    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message message) {
        if (message.arg1 != hashCode()) {
            return;
        }
        if (message.what == 5002) {
            synchronized (this) {
                lines.clear();
            }
        } else if (message.what == 5003 && message.obj instanceof Level) {
            // The level is only stored in SettingsStore; this method does not call setLevel.
            SettingsStore.getInstance().setLoggerLevel((Level) message.obj);
        }
    }

    public static synchronized AppLogger getLogger() {
        if (instance == null) {
            // A logger made here is not subscribed to the EventBus, and a later init replaces it,
            // so references taken before init keep the old instance.
            instance = new AppLogger("app");
        }
        return instance;
    }

    public static AppLogger getInstance() {
        return getLogger();
    }

    public static AppLogger get() {
        return getLogger();
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        // getMessage is the raw text: record parameters are not substituted.
        String text = record.getMessage();
        if (record.getThrown() != null) {
            // A record with a null message and a throwable logs only the stack trace.
            text = (text != null ? text + "\n" : "") + stackTrace(record.getThrown());
        }
        append(record.getLevel(), text);
    }

    public void log(String message) {
        log(Level.INFO, message);
    }

    public void log(Level level, Throwable throwable) {
        log(level, throwable, true);
    }

    public void log(Level level, Throwable throwable, boolean withStackTrace) {
        if (isLoggable(level)) {
            // Without the stack trace the line is the throwable's toString, or "null".
            append(level, withStackTrace ? stackTrace(throwable) : String.valueOf(throwable));
        }
    }

    public void logException(Level level, Throwable throwable) {
        log(level, throwable, true);
    }

    public void logMessage(Message message) {
        if (message != null) {
            log(Level.INFO, "message what=" + message.what + " arg1=" + message.arg1 + " arg2=" + message.arg2
                    + " obj=" + message.obj);
        }
    }

    public synchronized void setLogFileName(String fileName) {
        logFileName = fileName;
        // The file is first rewritten with the ring's current lines, and each later append adds to
        // it.
        writeToFile(fileName);
    }

    /**
     * Writes every kept record to the file, replacing what it held.
     */
    public synchronized void writeToFile(String fileName) {
        try (Writer writer = new FileWriter(fileName, false)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            // The failure goes only to the Android log, so it does not loop back into append.
            Log.e(tag, "could not write log to " + fileName, e);
        }
    }

    private synchronized void append(Level level, String text) {
        String line = dateFormat.format(new Date()) + " " + level.getName() + " " + text;
        // The Android log gets the text without the date and level; SEVERE and above map to ERROR,
        // WARNING to WARN, and every lower level to INFO.
        Log.println(level.intValue() >= Level.SEVERE.intValue() ? Log.ERROR
                : level.intValue() >= Level.WARNING.intValue() ? Log.WARN : Log.INFO, tag, text);
        lines.addLast(line);
        if (lines.size() > MAX_LINES) {
            lines.removeFirst();
        }
        if (logFileName != null) {
            // The file is opened in append mode for each line and closed again.
            try (Writer writer = new FileWriter(logFileName, true)) {
                writer.write(line + '\n');
            } catch (IOException e) {
                Log.e(tag, "could not append to " + logFileName, e);
            }
        }
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * Logs lines under one tag, and how long since it was made when stopped.
     */
    public static class LogTagger {
        private final String tag;
        private final long start = System.currentTimeMillis();

        public LogTagger(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            getLogger().info(tag + ": " + message);
        }

        public void stop() {
            // The time is measured from construction: made at 1000 ms and stopped at 1250 ms, it
            // logs "took 250 ms".
            getLogger().info(tag + ": took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
