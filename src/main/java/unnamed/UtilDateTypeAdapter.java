package unnamed;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Type adapter for dates.
 */
public final class UtilDateTypeAdapter extends TypeAdapter {

	public static final RequestFactory FACTORY = new DateAdapterFactory();

	/**
	 * Date format in the US locale
	 */
	private final DateFormat localizedFormat;

	/**
	 * Date format in the default locale
	 */
	private final DateFormat defaultFormat;

	/**
	 * Default ISO date format
	 */
	private final DateFormat isoFormat;

	/**
	 * On read, the three formats are tried in order: default-locale medium, US medium, then ISO in
	 * UTC.
	 */
	public UtilDateTypeAdapter() {
		this.localizedFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
		this.defaultFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		this.isoFormat = createIsoFormat();
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readDate(in);
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		writeDate(out, (Date) value);
	}

	/**
	 * Create new iso date format
	 * 
	 * @return new iso date format
	 */
	private static DateFormat createIsoFormat() {
		// 'Z' is a literal, so no offset is parsed. The text is always read as UTC through the
		// time zone set below.
		DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso;
	}

	public Date readDate(JsonReader in) throws IOException {
		if(in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		return parseDate(in.nextString());
	}

	/**
	 * Synchronized because DateFormat instances are not thread-safe. A string valid in several
	 * formats takes the default-locale reading, and FormatException is thrown only when all three
	 * fail.
	 */
	private synchronized Date parseDate(String value) {
		try{
			return defaultFormat.parse(value);
		} catch( ParseException e ) {
			// fall through to the next format
		}

		try {
			return localizedFormat.parse(value);
		} catch (ParseException e) {
			// fall through to the next format
		}

		try {
			return isoFormat.parse(value);
		} catch (ParseException e) {
			throw new FormatException(value, e);
		}
	}

	public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
		if(value == null) {
			out.nullValue();
		}
		else {
			// Writes in the US format, which parseDate reads back at the latest on its second
			// attempt.
			out.value(localizedFormat.format(value));
		}
	}
}
