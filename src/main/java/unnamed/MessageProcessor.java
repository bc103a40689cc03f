/*
 * Declares an enable switch, a session id setter and a handler that takes a message batch, its
 * source and a sender flag.
 */
package unnamed;

import java.util.List;

public interface MessageProcessor {
    public abstract void setEnabled( boolean setting );

    public abstract boolean isEnabled();

    public abstract int processMessages( List<BaseMessage> messages,
        ContactIdentifier messageSource, boolean isSender);

    public abstract void setSessionId( String sessionId );
}
