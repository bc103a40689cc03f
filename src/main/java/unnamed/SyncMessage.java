package unnamed;

/**
 * A message loaded by a message sync.
 */
public interface SyncMessage {
}
