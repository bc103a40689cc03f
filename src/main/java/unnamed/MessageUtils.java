package unnamed;

import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the result Messages that requests deliver (see AbstractRequest for the arg1 error codes) and
 * names request ids for logs.
 */
public final class MessageUtils {
    private static volatile Map<Integer, String> descriptions;

    private MessageUtils() {
    }

    /** Creates the table of request names once; later calls keep what it holds. */
    public static synchronized void init() {
        if (descriptions == null) {
            descriptions = new ConcurrentHashMap<Integer, String>();
        }
    }

    public static void setAdditionalDescriptions(Map<Integer, String> additional) {
        init();
        if (additional != null) {
            descriptions.putAll(additional);
        }
    }

    /** The name of a request (or event) id, or null when none was given. */
    public static String getDescription(int id) {
        Map<Integer, String> names = descriptions;
        return names != null ? names.get(id) : null;
    }

    public static String getRequestName(int id) {
        String name = getDescription(id);
        return name != null ? name : String.valueOf(id);
    }

    public static String formatPrefix(int id) {
        return "[" + getRequestName(id) + "]";
    }

    public static String formatLogPrefix(String tag) {
        return "[" + tag + "]";
    }

    public static String formatTag(String tag) {
        return formatLogPrefix(tag);
    }

    public static boolean isError(Message msg) {
        return msg.arg1 < 0;
    }

    public static boolean hasError(Message msg) {
        return isError(msg);
    }

    public static boolean isErrorMessage(Message msg) {
        return isError(msg);
    }

    public static boolean isErrorResponse(Message msg) {
        return isError(msg);
    }

    public static boolean isSuccessful(Message msg) {
        return !isError(msg);
    }

    /** The request never got an answer from the server. */
    public static boolean isConnectionError(Message msg) {
        return msg.arg1 == -2;
    }

    public static boolean isNetworkError(Message msg) {
        return isConnectionError(msg);
    }

    /** The request brought no answer to read: the server's own error or a failed request. */
    public static boolean hasServerError(Message msg) {
        return isError(msg);
    }

    /** Network failures and server-side (5xx) HTTP failures may succeed when sent again. */
    public static boolean isRetryable(Message msg) {
        return isConnectionError(msg) || (msg.arg1 == -4 && msg.arg2 >= 500);
    }

    /** No usable result: a failed request or one that carried nothing. */
    public static boolean isEmpty(Message msg) {
        return msg == null || isError(msg) || msg.obj == null;
    }
}
