/*
 * Factory that returns an ObjectTypeAdapter only when the requested raw type is exactly Object,
 * and null otherwise.
 */
package unnamed;

final class ObjectTypeAdapterFactory implements RequestFactory {

    ObjectTypeAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return type.getRawType() == Object.class ? (TypeAdapter<T>) new ObjectTypeAdapter(gson) : null;
    }
}
