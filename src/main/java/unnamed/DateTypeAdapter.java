/*
 * Converts java.sql.Date values to and from JSON strings in a month-abbreviation, day, year
 * pattern. JSON null maps to a null date, and a null date writes JSON null.
 */
package unnamed;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter extends TypeAdapter<Date> {
	public static final RequestFactory FACTORY = new DateTypeAdapterFactory();

	/**
	 * SimpleDateFormat keeps mutable parse state, so readDate and writeDate are synchronized on
	 * the adapter; month names follow the default locale.
	 */
	private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

	@Override public Date read(JsonReader jsonReader) throws IOException {
		return readDate(jsonReader);
	}

	@Override public void write(JsonWriter jsonWriter, Date date) throws IOException {
		writeDate(jsonWriter, date);
	}

	public synchronized Date readDate(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		try {
			// Text that does not match the pattern surfaces as a FormatException wrapping the
			// ParseException.
			java.util.Date d = format.parse(in.nextString());
			return new Date(d.getTime());
		} catch (ParseException e) {
			throw new FormatException(e);
		}
	}

	public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
		out.value(value == null ? null : format.format(value));
	}
}
