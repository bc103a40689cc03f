/*
 * Builds JSON adapters for Map types. create resolves the key and value types, picks adapters for
 * them and a constructor for the map, and returns a MapAdapter. The adapter reads either a JSON
 * object or an array of [key, value] pairs. It writes an object, or an array of pairs when
 * complexMapKeys is on and some key serialises to an array or object. A repeated key on read
 * raises FormatException.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MapTypeAdapterFactory implements RequestFactory{

    /**
     * Supplies the ObjectConstructor that creates the concrete Map instance for the requested
     * type.
     */
    private final ConstructionContext constructorConstructor;

    /**
     * When false, keys are written with String.valueOf as member names. When true, keys are first
     * converted to JSON trees so that structured keys can be written as pairs.
     */
    private final boolean complexMapKeys;

    public MapTypeAdapterFactory(ConstructionContext constructorConstructor, boolean complexMapKeys) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeys = complexMapKeys;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawTypeOfSrc = typeToken.getRawType();
        // Returning null tells Gson this factory does not handle the type, so lookup moves on to
        // other factories.
        if (!Map.class.isAssignableFrom(rawTypeOfSrc)) {
            return null;
        }

        // Index 0 is the key type and index 1 the value type, e.g. String and Integer for
        // Map<String, Integer>.
        Type[] keyAndValueTypes = GsonTypes.resolveMapTypes(type, GsonTypes.rawClassOf(type));
        TypeAdapter<?> keyAdapter = getKeyAdapter(gson, keyAndValueTypes[0]);
        TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(keyAndValueTypes[1]));
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
        return (TypeAdapter<T>) new MapAdapter(gson, keyAndValueTypes[0], keyAdapter, keyAndValueTypes[1], valueAdapter, constructor);
    }

    private TypeAdapter<?> getKeyAdapter(Gson context, Type keyType) {
        // boolean and Boolean keys get TypeAdapters.BOOLEAN_AS_STRING; every other key type uses
        // the adapter Gson resolves for it.
        return (keyType == boolean.class || keyType == Boolean.class) ? TypeAdapters.BOOLEAN_AS_STRING : context.getAdapter(TypeToken.get(keyType));
    }

    final class MapAdapter<K, V> extends TypeAdapter<Map<K, V>> {
        private final TypeAdapter<K> keyAdapter;
        private final TypeAdapter<V> valueAdapter;
        private final ObjectConstructor<? extends Map<K, V>> valueConstructor;

        public MapAdapter(Gson context, Type keyType, TypeAdapter<K> keyTypeAdapter, Type valueType, TypeAdapter<V> valueTypeAdapter,
                          ObjectConstructor<? extends Map<K, V>> valueConstructor) {
            this.keyAdapter =
                    new RuntimeTypeWrapper<K>(context, keyTypeAdapter, keyType);
            this.valueAdapter =
                    new RuntimeTypeWrapper<V>(context, valueTypeAdapter, valueType);
            this.valueConstructor = valueConstructor;
        }

        public Map<K, V> readMap(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            if (peek == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // The map is created only after the null check, so JSON null yields null rather than
            // an empty map.
            Map<K, V> map = (Map) valueConstructor.construct();

            // In array form each entry is itself a two-element array, e.g. [[1,"a"],[2,"b"]].
            if (peek == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    in.beginArray();
                    K key = keyAdapter.read(in);
                    V value = valueAdapter.read(in);
                    V replaced = map.put(key, value);
                    // A duplicate is caught only when the earlier value was non-null, because put
                    // returns null when it replaces a null value; the object branch below behaves
                    // the same way.
                    if (replaced != null) {
                        throw new FormatException("duplicate key: " + key);
                    }
                    in.endArray();
                }
                in.endArray();
            } else {
                in.beginObject();
                while (in.hasNext()) {
                    // Runs before each key is read, so the pending member name can be consumed by
                    // keyAdapter as a value; PromoteNameAccess is a ResultHandler that does
                    // exactly this.
                    ResultHandler.INSTANCE.handleReader(in);
                    K key = keyAdapter.read(in);
                    V value = valueAdapter.read(in);
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new FormatException("duplicate key: " + key);
                    }
                }
                in.endObject();
            }
            return map;
        }

        public void writeMap(JsonWriter out, Map<K, V> map) throws IOException {
            if (map == null) {
                out.nullValue();
                return;
            }

            if (!complexMapKeys) {
                out.beginObject();
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    // String.valueOf turns a null key into "null" and a structured key into its
                    // toString text.
                    out.name(String.valueOf(entry.getKey()));
                    valueAdapter.write(out, entry.getValue());
                }
                out.endObject();
                return;
            }

            // Keys and values are gathered in parallel lists in one pass, so the output form can
            // be chosen only after every key has been seen.
            List<JsonElement> keys = new ArrayList<JsonElement>(map.size());
            List<V> values = new ArrayList<V>(map.size());
            boolean hasComplexKeys = false;
            for (Map.Entry<K, V> entry : map.entrySet()) {
                JsonElement keyElement = keyAdapter.toJsonTree(entry.getKey());
                keys.add(keyElement);
                values.add(entry.getValue());
                // A single array or object key is enough to switch the whole map to the
                // array-of-pairs form.
                hasComplexKeys |= keyElement.isJsonArray() || keyElement.isJsonObject();
            }

            if (hasComplexKeys) {
                out.beginArray();
                for (int i = 0; i < keys.size(); i++) {
                    out.beginArray();
                    JsonElementWriter.write(keys.get(i), out);
                    valueAdapter.write(out, values.get(i));
                    out.endArray();
                }
                out.endArray();
            } else {
                out.beginObject();
                for (int i = 0; i < keys.size(); i++) {
                    JsonElement keyElement = keys.get(i);
                    out.name(keyToString(keyElement));
                    valueAdapter.write(out, values.get(i));
                }
                out.endObject();
            }
        }

        /**
         * Converts a primitive or null key tree to a member name, e.g. 3 to "3", true to "true"
         * and null to "null". Arrays and objects cannot reach this method, because they would have
         * set hasComplexKeys.
         */
        private String keyToString(JsonElement keyElement) {
            if (keyElement.isJsonPrimitive()) {

                JsonPrimitive count = keyElement.getAsJsonPrimitive();
                if (count.isNumber()) {
                    return String.valueOf(count.getAsNumber());
                } else if (count.isBoolean()) {
                    return Boolean.toString(count.getAsBoolean());
                } else if (count.isString()) {
                    return count.getAsString();
                } else {
                    throw new AssertionError();
                }
            } else if (keyElement.isJsonNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }

        @Override
        public void write(JsonWriter out, Map<K, V> value) throws IOException {
            writeMap(out, value);
        }

        @Override
        public Map<K, V> read(JsonReader in) throws IOException {
            return readMap(in);
        }


    }
}
