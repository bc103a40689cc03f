package unnamed;

import java.io.Serializable;

/**
 * Marker interface for serializable message payloads.
 */
public interface Payload extends Serializable
{

}
