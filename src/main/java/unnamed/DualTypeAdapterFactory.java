/*
 * Serves one shared adapter for two raw types: a lookup by either class gets that same adapter
 * instance, and any other type gets null.
 */
package unnamed;

final class DualTypeAdapterFactory implements RequestFactory {
  final Class typeA;
  final Class typeB;
  final TypeAdapter adapter;
  
  DualTypeAdapterFactory(Class typeA, Class typeB, TypeAdapter adapter) {
    this.typeA = typeA;
    this.typeB = typeB;
    this.adapter = adapter;
    
  }
  
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> requestedType = type.getRawType();
    // The match is on the exact raw class, not on subtypes. The non-short-circuit | evaluates both
    // comparisons and gives the same result as ||.
    return requestedType == typeA | requestedType == typeB  ? adapter : null;
  }
  
  @Override public String toString() {
    return "Factory[type=" + typeA.getName() + "+" +  typeB.getName() +",adapter=" + adapter + "]";
  }
  
}
