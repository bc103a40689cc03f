/*
 * Supplies a TimeTypeAdapter only for exactly java.sql.Time; subclasses and every other type get
 * null.
 */
package unnamed;

import java.sql.Time;

final class TimeAdapterFactory implements RequestFactory
{
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
  {
    boolean matches = type.getRawType() == Time.class;
    return matches ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
  }
}
