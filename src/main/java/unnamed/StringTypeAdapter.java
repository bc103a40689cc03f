/*
 * Reads a JSON value as a String and writes a String as a JSON string. JSON null becomes Java
 * null, and a JSON boolean becomes its text.
 */
package unnamed;

import java.io.IOException;

final class StringTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        writeString(writer, (String) object);
    }

    public String readString(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else if (peek == JsonToken.BOOLEAN) {
            // For example, the token true is returned as "true", so boolean fields still read as
            // strings.
            return Boolean.toString(reader.nextBoolean());
        } else {
            // Any other token is handed to nextString, and the JsonReader decides whether it is
            // accepted.
            return reader.nextString();
        }
    }

    public void writeString(JsonWriter writer, String object) throws IOException {
        writer.value(object);
    }
}
