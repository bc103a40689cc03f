/*
 * Supplies an adapter only for array types, both plain array classes and generic array types, and
 * returns null for every other type.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * Adapt an array of objects.
 */
final class ArrayTypeAdapterFactory
    implements RequestFactory
{
    @SuppressWarnings( {"unchecked", "rawtypes"} )
    @Override
    public <T> TypeAdapter<T> create( Gson gson, TypeToken<T> type )
    {
        Type fType = type.getType();
        if( !(fType instanceof GenericArrayType)
            && !(fType instanceof Class && ((Class<?>) fType).isArray()) ) {
            return null;
        }
        // For String[] the component type is String; for List<String>[] it is List<String>, whose
        // raw type List is passed along with that component's adapter.
        Type componentType =
            GsonTypes.getArrayComponentType( fType );
        TypeAdapter<?> componentTypeAdapter =
            gson.getAdapter( TypeToken.fromType( componentType ) );
        return (TypeAdapter<T>) new ObjectArrayTypeAdapter(
            gson, componentTypeAdapter,
            GsonTypes.getRawType( componentType ));
    }
}
