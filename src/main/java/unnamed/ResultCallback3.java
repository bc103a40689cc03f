package unnamed;

/**
 * Delivers a NotificationItem. Having a single method, it can be given as a lambda.
 */
public interface ResultCallback3 {
    void onResult(NotificationItem notification);
}
