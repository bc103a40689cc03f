/*
 * Converts shorts to and from JSON. Reading returns null for a JSON null, otherwise an int
 * narrowed to short; writing passes the number through unchanged.
 */
package unnamed;

import java.io.IOException;

final class ShortTypeAdapter extends TypeAdapter {
    @Override public Object read(JsonReader in) throws IOException {
        return readShort(in);
    }

    @Override public void write(JsonWriter out, Object value) throws IOException {
        writeShort(out, (Number) value);
    }

    public Number readShort(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // The cast truncates out-of-range values; for example, 70000 reads as 4464.
            return (short) in.nextInt();
        } catch (NumberFormatException e) {
            // A non-integer token is rethrown as a FormatException.
            throw new FormatException(e);
        }
    }

    public void writeShort(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }
}
