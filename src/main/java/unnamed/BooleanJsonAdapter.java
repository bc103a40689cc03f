/*
 * Converts Boolean values to and from JSON, mapping JSON null to a Java null and back.
 */
package unnamed;

import java.io.IOException;

@SuppressWarnings("all")
final class BooleanJsonAdapter extends TypeAdapter<Boolean>
{
   @Override
   public Boolean read(JsonReader in) throws IOException          { return readBoolean(in); }
   @Override
   public void    write(JsonWriter out, Boolean value) throws IOException { writeBoolean(out, value); }

   public Boolean readBoolean(JsonReader in) throws IOException
   {
      // The null token is consumed so the reader moves past it before returning.
      if(in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
      return Boolean.valueOf(in.nextBoolean());
   }
   public void writeBoolean(JsonWriter out, Boolean value) throws IOException { if(value == null) out.nullValue(); else out.value(value.booleanValue()); }
}
