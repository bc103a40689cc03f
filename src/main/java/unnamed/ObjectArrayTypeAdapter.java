/*
 * Converts Java arrays of one component type to and from JSON arrays. Each element is handled by
 * the component adapter wrapped in RuntimeTypeAdapter. A JSON null maps to a null array and back.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class ObjectArrayTypeAdapter<E> extends TypeAdapter<Object> {
    public static final RequestFactory FACTORY = new ArrayTypeAdapterFactory();
    private final TypeAdapter<E> componentTypeAdapter;
    private final Class<E> componentType;

    public ObjectArrayTypeAdapter(Gson context, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
        this.componentTypeAdapter = new RuntimeTypeAdapter<>(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Elements are collected in a list first because the array length is unknown until
        // endArray.
        List<E> list = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            list.add(this.componentTypeAdapter.read(in));
        }
        in.endArray();
        // Array.newInstance builds an array of the exact component type; e.g. two elements read
        // with componentType String give a String[2].
        Object array = Array.newInstance(this.componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        // Reflective Array access lets one adapter handle any array type passed in as Object.
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            this.componentTypeAdapter.write(out, (E) Array.get(value, i));
        }
        out.endArray();
    }
}
