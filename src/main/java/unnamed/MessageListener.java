package unnamed;

/**
 * A RequestCallback that names the bus its results are posted on.
 */
public interface MessageListener extends RequestCallback {
    default EventBus getDispatcher() {
        return EventBus.getInstance();
    }
}
