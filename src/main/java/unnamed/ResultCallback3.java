package unnamed;

/**
 * Delivers a NotificationEvent. Having a single method, it can be given as a lambda.
 */
public interface ResultCallback3 {
    void onResult(NotificationEvent notification);
}
