/*
 * Converts between JSON strings and StringBuilder. A JSON null token is consumed and read as null,
 * and a null builder is written as JSON null.
 */
package unnamed;

import java.io.IOException;

final class StringBuilderTypeAdapter extends TypeAdapter<StringBuilder> {

    @Override
    public StringBuilder read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return new StringBuilder(reader.nextString());
    }

    @Override
    public void write(JsonWriter out, StringBuilder value) throws IOException {
        out.value(value == null ? null : value.toString());
    }
}
