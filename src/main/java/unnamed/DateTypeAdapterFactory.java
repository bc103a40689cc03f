/*
 * Returns a new DateTypeAdapter only when the requested raw type is exactly java.sql.Date, and
 * null for any other type.
 */
package unnamed;

import java.sql.Date;

/**
 * Faktori adaptor untuk {@link java.sql.Date}.
 */
final class DateTypeAdapterFactory implements RequestFactory {
  
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
    return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter(): null;  
  }
  
}
