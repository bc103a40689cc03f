/*
 * Gson type adapter factory that hands out one shared adapter when the requested raw type is
 * exactly one of two classes; for any other type it returns null so Gson tries its other
 * factories.
 */
package unnamed;

/**
 * A factory that returns the given adapter for either of two raw types.
 */
final class PrimitiveTypeAdapterFactory implements RequestFactory {

	final Class exactType;
	final Class hierarchyType;
	final TypeAdapter adapter;

	PrimitiveTypeAdapterFactory(Class exactType, Class hierarchyType, TypeAdapter adapter) {
		this.exactType = exactType;
		this.hierarchyType = hierarchyType;
		this.adapter = adapter;
	}

	@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		Class<? super T> rawType = type.getRawType();
		// Raw types are compared with ==, so a subclass of either class gets null, not the
		// adapter.
		return rawType ==exactType || rawType == hierarchyType ? (TypeAdapter<T>) adapter : null;
	}

	@Override public String toString() {
		return "Factory[type=" + hierarchyType.getName()+ "+"+ exactType.getName() + ",adapter=" + adapter + "]";
	}
}
