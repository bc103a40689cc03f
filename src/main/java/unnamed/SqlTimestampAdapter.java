/*
 * Reads and writes java.sql.Timestamp through a Date adapter. Reading turns the Date's
 * milliseconds into a Timestamp, with null staying null. Writing passes the Timestamp to the Date
 * adapter unchanged.
 */
package unnamed;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {

    final SqlTimestampTypeFactory factory;
    final TypeAdapter<Date> dateAdapter;

    SqlTimestampAdapter(SqlTimestampTypeFactory factory, TypeAdapter<Date> dateAdapter) {
        this.factory = factory;
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader reader) throws IOException {
        Date date = this.dateAdapter.read(reader);
        // A timestamp read back has at most millisecond precision, because it is built from
        // Date.getTime().
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        dateAdapter.write(out, value);
    }
}
