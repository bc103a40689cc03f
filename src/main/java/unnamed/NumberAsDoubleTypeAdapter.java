/*
 * JSON adapter that reads every non-null number as a Double and writes numbers unchanged.
 */
package unnamed;

import java.io.IOException;

final class NumberAsDoubleTypeAdapter extends TypeAdapter<Number>
{
  @Override
  public Number read(JsonReader in) throws IOException
  {
    return readNumber(in);
  }

  @Override
  public void write(JsonWriter out, Number value) throws IOException
  {
    writeNumber(out, value);
  }

  public Number readNumber(JsonReader in) throws IOException
  {
    // A JSON null is consumed and returned as Java null.
    if (in.peek() == JsonToken.NULL)
    {
      in.nextNull();
      return null;
    }

    // An integer such as 3 in the JSON reads back as 3.0.
    return Double.valueOf(in.nextDouble());
  }

  public void writeNumber(JsonWriter out, Number value) throws IOException
  {
    out.value(value);
  }
}
