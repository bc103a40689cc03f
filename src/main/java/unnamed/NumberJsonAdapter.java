/*
 * Reads JSON numbers as lazily parsed Number values and writes them back through JsonWriter; JSON
 * null reads as null.
 */
package unnamed;

import java.io.IOException;

final class NumberJsonAdapter extends TypeAdapter<Number>
{
   @Override
   public Number  read(JsonReader in) throws IOException            { return readNumber(in); }
   @Override
   public void    write(JsonWriter out, Number value) throws IOException { writeNumber(out, value); }


   public Number readNumber(JsonReader in) throws IOException
   {
      if(in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
      try
      {
      return in.nextLazilyParsedNumber();
      }
      catch ( NumberFormatException e )
      {
         // A malformed number surfaces as FormatException instead of NumberFormatException.
         throw new FormatException( e );
      }
   }
   public void writeNumber(JsonWriter out, Number value) throws IOException { out.value(value); }
}
