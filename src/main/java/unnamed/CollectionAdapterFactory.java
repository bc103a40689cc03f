/*
 * Supplies a type adapter that reads and writes any Collection type as a JSON array. create checks
 * the raw type, resolves the element type, fetches that element's adapter from gson and gets a
 * constructor for the concrete collection. It then packs them into a CollectionAdapter. The
 * adapter builds a fresh collection for each read and delegates each element to the wrapped
 * element adapter.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 *
 * {@link RequestFactory} for 实现{@link Collection}的类型.
 */
public final class CollectionAdapterFactory implements RequestFactory {

  	private final ConstructionContext constructorConstructor;

	/**
	 * @param constructorConstructor 构造器的构建参数
	 */
	public CollectionAdapterFactory(ConstructionContext constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		Type type = typeToken.getType();
		
		Class<Collection> ca = Collection.class;
		Class<? super T> rt = typeToken.getRawType();
		// Returning null tells the caller that this factory does not handle the type, for example
		// String or Map.
		if (!ca.isAssignableFrom(rt)) {
			return null;
		}
		
		// For a List<String>, this resolves the element type to String, and the element adapter is
		// then looked up for String.
		Type elementType = GsonTypes.getCollectionElementType(type, rt);
		TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));
		ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
		@SuppressWarnings({"unchecked", "rawtypes"}) 
		// create() doesn't define a type parameter
		TypeAdapter<T> result = new CollectionAdapter(gson, elementType, elementAdapter, constructor);
		return result;
	}

	/**
	 * Adapter for 集合
	 */

	final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {

		private final TypeAdapter<E> elementAdapter;

		private final ObjectConstructor<? extends Collection<E>> constructor;

		public CollectionAdapter(Gson context, Type elementType,
				TypeAdapter<E> elementAdapter,
				ObjectConstructor<? extends Collection<E>> constructor) {
			// Element reads and writes go through the wrapper, which is given the declared element
			// type together with the adapter gson returned.
			this.elementAdapter =
				new RuntimeTypeWrapper<E>(context, elementAdapter, elementType);
			this.constructor = constructor;
		}

		@Override
		public Collection<E> read(JsonReader in) throws IOException {
			return this.readCollection(in);
		}

		@Override
		public void write(JsonWriter out, Collection<E> collection) throws IOException {
			this.writeCollection(out, collection);
		}

		public Collection<E> readCollection(JsonReader in) throws IOException {
			// A JSON null is consumed and yields a null collection, which mirrors writeCollection
			// writing null for a null collection.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}

			// Elements are added in array order, so the constructed type's add rules apply: a Set
			// keeps one copy of equal elements.
			Collection<E> collection = constructor.construct();
			in.beginArray();
			while (in.hasNext()) {
				E instance = elementAdapter.read(in);
				collection.add(instance);
			}
			in.endArray();
			return collection;
		}

		public void writeCollection(JsonWriter out, Collection<E> collection) throws IOException{
			if (collection == null) {
				out.nullValue();
				return;
			}

			out.beginArray();
			for (E element : collection) {
				elementAdapter.write(out, element);
			}
			out.endArray();
		}
	}
}
