/*
 * Serializable base class giving each subclass a logger named after its runtime class.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.logging.Logger;

public abstract class LoggingSerializable implements Serializable
{
	private static final long serialVersionUID = 250056223059654638L;

	protected transient Logger logger = Logger.getLogger(getClass().getCanonicalName());

	/**
	 * The logger is transient, so it is null after deserialization unless it is rebuilt here once
	 * the default fields are read.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		logger = Logger.getLogger(getClass().getCanonicalName());
	}
}
