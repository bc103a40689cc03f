/*
 * A Payload that carries no data of its own.
 */
package unnamed;

public class DefaultLayerState implements Payload{

    private static final long serialVersionUID = -3489646080182279617L;

}
