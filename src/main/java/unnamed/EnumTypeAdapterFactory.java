/*
 * Supplies an enum type adapter for enum types and returns null for everything else, including
 * Enum itself, so other factories can handle those types.
 */
package unnamed;

final class EnumTypeAdapterFactory implements RequestFactory {
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        // An enum constant with its own body is an anonymous subclass whose class is not itself an
        // enum; its superclass is the declared enum type.
        if (!rawType.isEnum()) {
            rawType = rawType.getSuperclass(); // handle anonymous subclasses
        }
        return (TypeAdapter<T>) new TypeAdapters.EnumTypeAdapter(rawType);
    }
}
