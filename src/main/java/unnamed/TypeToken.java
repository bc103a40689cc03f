/*
 * Captures a generic type at runtime together with its raw class. The type comes either from the
 * type argument of an anonymous subclass or from a Type or Class passed to the static factories.
 * Both constructors canonicalize the type through GsonTypes and cache its hash, and equals and
 * toString also delegate to GsonTypes on the stored type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Mewakili tipe generik. Kelas ini dibuat dengan membuat subkelas anonim yang
 * menyadari tipe argumen generik secara runtime.
 */
public class TypeToken<T> {
	
	final Type runtimeType;
	
	final Class<? super T> rawType;
	
	final int hash;
	
	protected TypeToken() {
		// For example, new TypeToken<List<String>>(){} gives runtimeType List<String> and rawType
		// List.
		runtimeType = getSuperclassTypeParameter(getClass());
		rawType = (Class<? super T>) GsonTypes.getRawType(runtimeType);
		hash = runtimeType.hashCode();
	}
	
	TypeToken(Type type) {
		runtimeType = GsonTypes.canonicalize(Preconditions.checkNotNull(type));
		rawType = (Class<? super T>) GsonTypes.getRawType(runtimeType);
		hash = runtimeType.hashCode();
	}
	
	static Type getSuperclassTypeParameter(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		// A direct superclass that is a plain Class means the subclass was declared without a type
		// argument, so there is nothing to capture.
		if (superclass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		return GsonTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
	}
	
	public final Class<? super T> getRawType() {
		return rawType;
	}
	
	public final Type getType() {
		return runtimeType;
	}
	
	@Override public final int hashCode() {
		return this.hash;
	}
	
	@Override public final boolean equals(Object o) {
		return o instanceof TypeToken
				&& GsonTypes.equals(runtimeType, ((TypeToken<?>) o).runtimeType);
	}
	
	@Override public final String toString() {
		return GsonTypes.typeToString(runtimeType);
	}
	
	public static TypeToken<?> fromType(Type type) {
		return new TypeToken<Object>(type);
	}
	
	public static <T> TypeToken<T> fromClass(Class<T> clazz) {
		return new TypeToken<T>(clazz);
	}
	
}
