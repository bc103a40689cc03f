/*
 * Binds one reflected Java field to JSON for the reflective adapter factory. The field's adapter
 * is looked up from Gson once in the constructor. write reads the field and serialises it through
 * a runtime-type wrapper, and read deserialises a value and assigns it to the field.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;

class ReflectiveBoundField extends ReflectiveTypeAdapterFactory.BoundField {
    final Gson gson;
    final ReflectiveTypeAdapterFactory factory;
    final boolean skipNull;
    final Field field;
    final TypeToken<?> fieldType;
    final TypeAdapter<?> typeAdapter;

    ReflectiveBoundField(ReflectiveTypeAdapterFactory factory, String name, boolean serialize, boolean deserialize, Gson gson, TypeToken<?> fieldType, Field field, boolean skipNull) {
        super(name, serialize, deserialize);
        this.factory = factory;
        this.gson = gson;
        this.fieldType = fieldType;
        this.field = field;
        this.skipNull = skipNull;
        this.typeAdapter = gson.getAdapter(fieldType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        Object boundFieldValue = this.field.get(value);
        new TypeAdapterRuntimeTypeWrapper(gson, typeAdapter, fieldType.getType())
                .write(writer, boundFieldValue);
    }

    @Override
    void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = typeAdapter.read(reader);
        // With skipNull set, a JSON null leaves the field's current value in place; otherwise null
        // is assigned as well.
        if (fieldValue != null || !skipNull) {
            field.set(value, fieldValue);
        }
    }
}
