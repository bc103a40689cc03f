/*
 * Converts java.net.URL values to and from JSON strings. Reading turns a JSON null or the literal
 * string "null" into a null URL and any other string into a new URL. Writing emits the URL's
 * external form, or null for a null URL.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;

final class UrlTypeAdapter
    extends TypeAdapter
{
    
    
    @Override
    @SuppressWarnings("unchecked")
    public Object read(JsonReader readerP) throws IOException
    {
        return readUrl(readerP);
    }
    
    
    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, Object value)
        throws IOException
    {
        writeUrl(out, (URL)value);
    }
    
    
    public URL readUrl(JsonReader reader) throws IOException
    {
        try
        {
            if (reader.peek() == JsonToken.NULL)
            {
                reader.nextNull();
                return null;
            }
            
            String nextString = reader.nextString();
            if ("null".equals(nextString))
            {
                return null;
            }
            
            // MalformedURLException is an IOException, so a bad URL string goes to the catch below
            // and is rethrown unchanged.
            return new URL(nextString);
        }
        catch (IOException e)
        {
            // rethrowUnchecked always throws; the throw keyword lets this path end without a
            // return value.
            throw rethrowUnchecked(e);
        }
    }
    
    
    public void writeUrl(JsonWriter out, URL value)
        throws IOException
    {
        out.value(value == null ? null : value.toExternalForm());
    }
    
    
    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }
}
