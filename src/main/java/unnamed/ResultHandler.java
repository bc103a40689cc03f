/*
 * Abstract consumer of a JSON reader, with one shared static instance.
 */
package unnamed;

import java.io.IOException;

public abstract class ResultHandler {
    public static ResultHandler instance;

    public abstract void handleReader(JsonReader jsonReader) throws IOException;
}
