/*
 * IOException subtype whose cause is attached with initCause after construction; the cause-only
 * constructor leaves the message null.
 */
package unnamed;

import java.io.IOException;

public final class TransportException extends IOException {

    private static final long serialVersionUID = 1L;

    public TransportException(String message)
    {
        super(message);
    }
    
    public TransportException(String message, Throwable cause)
    {
        super(message);
        initCause(cause);
    }
    
    public TransportException(Throwable cause)
    {
        initCause(cause);
    }

}
