/*
 * Writes a Locale as its toString form and reads it back by splitting on underscores into
 * language, country and variant.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

final class LocaleTypeAdapter extends TypeAdapter<Object>
{

    @Override
    public Object read(JsonReader reader) throws IOException
    {
        return readLocale(reader);
    }

    @Override
    public void write(JsonWriter out, Object src) throws IOException
    {
        writeLocale(out, (Locale) src);
    }

    public Locale readLocale(JsonReader in) throws IOException
    {
        // A JSON null reads back as a null Locale, matching the null that writeLocale writes.
        if (in.peek() == JsonToken.NULL)
        {
            in.nextNull();
            return null;
        }
        String clientId = in.nextString();
        StringTokenizer st = new StringTokenizer(clientId, "_");

        String language = null;
        String country = null;
        String variant = null;

        // At most three tokens are used: "en_US" gives new Locale("en", "US"), and later tokens
        // are ignored. StringTokenizer skips empty tokens, so "en__POSIX" yields country "POSIX"
        // with no variant.
        if (st.hasMoreElements())
        {
            language = st.nextToken();
        }
        if (st.hasMoreElements())
        {
            country = st.nextToken();
        }
        if (st.hasMoreElements())
        {
            variant = st.nextToken();
        }

        if ((country == null) && (variant == null))
        {
            return new Locale(language);
        }

        if (variant == null)
        {
            return new Locale(language, country);
        }

        return new Locale(language, country, variant);
    }

    public void writeLocale(JsonWriter out, Locale src) throws IOException
    {
        out.value(src != null ? src.toString() : null);
    }
}
