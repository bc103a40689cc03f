/*
 * Converts between a JSON string and an InetAddress. Reading resolves the string with
 * InetAddress.getByName, and writing emits the address's textual IP form. JSON null and a null
 * address map to each other in both directions.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class InetAddressTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readInetAddress(reader);
    }

    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        writeInetAddress(writer, (InetAddress) object);
    }

    public InetAddress readInetAddress(JsonReader reader) throws IOException {
        try {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                // A literal IP string is parsed directly, while a host name may trigger a DNS
                // lookup on the calling thread.
                return InetAddress.getByName(reader.nextString());
            }
        } catch (UnknownHostException e) {
            // The UnknownHostException propagates as the same object, not wrapped.
            throw sneakyThrow(e);
        }
    }

    public void writeInetAddress(JsonWriter writer, InetAddress inetAddress) throws IOException {
        String str;

        if (inetAddress == null) {
            str = null;
        } else {
            // getHostAddress gives the numeric address, so a host name that was read in is written
            // back as its resolved IP.
            str = (String) inetAddress.getHostAddress();
        }
        writer.value(str);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged. The method never
        // returns; its RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
