/*
 * Declares a callback that builds message text from a message and a throwable.
 */
package unnamed;

public interface ExceptionMessageFormatter {
    String formatMessage(String message, Throwable ex);
}
