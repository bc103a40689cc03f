/*
 * Reads a JSON number as a byte and writes any Number back as a JSON number. JSON null maps to a
 * Java null on reading.
 */
package unnamed;

import java.io.IOException;

final class ByteTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readByte(reader);
    }

    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        writeByte(writer, (Number) object);
    }

    public Number readByte(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
  
            return null;
        }

        try {
            int intValue = reader.nextInt();
            // The cast keeps only the low eight bits, so out-of-range input wraps rather than
            // failing: 300 is read as 44 (300 − 256), and 200 is read as −56.
            return (byte) intValue;
        } catch (NumberFormatException e) {
            // A NumberFormatException from nextInt is rethrown as FormatException, so callers see
            // one exception type for malformed numbers.
            throw new FormatException(e);
        }
    }

    public void writeByte(JsonWriter writer, Number object) throws IOException {
        writer.value((Number) object);
    }
}
