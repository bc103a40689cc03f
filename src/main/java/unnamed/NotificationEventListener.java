package unnamed;

/**
 * Delivers a NotificationEvent. Having a single method, it can be given as a lambda.
 */
public interface NotificationEventListener {
    void onResult(NotificationEvent notification);
}
