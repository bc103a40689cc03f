package unnamed;

import java.lang.reflect.Field;

/**
 * Translates a field name into another.
 */
public interface FieldNameTranslator {
  /**
   * @param field the field from the java type.
   * @return the alternative name.
   */
  String translateName(Field field);
}
