/*
 * Converts between JSON values and BigDecimal, passing JSON null through as Java null and parsing
 * every other value from its string text.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;

final class BigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {
    BigDecimalTypeAdapter() {
    }

    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        return readDecimal(in);
    }

    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        writeDecimal(out, value);
    }

    public BigDecimal readDecimal(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull so the reader moves past it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            return new BigDecimal(in.nextString());
        } catch (NumberFormatException e) {
            throw new FormatException(e);
        }
    }

    public void writeDecimal(JsonWriter out, BigDecimal value) throws IOException {
        out.value(value);
    }
}
