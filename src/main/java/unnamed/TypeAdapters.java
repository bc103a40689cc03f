/*
 * Keeps shared static type adapters for basic JDK types, together with the RequestFactory objects
 * that wrap them. The factories are built through four helpers, chosen by how many classes the
 * factory receives. EnumTypeAdapter maps enum constants to JSON names, using SerializedName where
 * it is present.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Type adapters for basic types.
 */
public final class TypeAdapters {
    public static final TypeAdapter<Class> classAdapter = new ClassTypeAdapter();
    /**
     * Static fields initialise in textual order. Each factory must stay below the adapter it
     * names, because the qualified reference would otherwise capture null.
     */
    public static final RequestFactory classFactory = newFactory(Class.class, TypeAdapters.classAdapter);

    public static final TypeAdapter<BitSet> bitSetAdapter = new BitSetTypeAdapter();
    public static final RequestFactory bitSetFactory = newFactory(BitSet.class, TypeAdapters.bitSetAdapter);

    public static final TypeAdapter<Boolean> booleanAdapter = new BooleanTypeAdapter();
    public static final TypeAdapter<Boolean> booleanObjectAdapter = new BooleanJsonAdapter();
    /**
     * The primitive and the boxed class share one adapter, so boolean and Boolean both resolve to
     * booleanAdapter.
     */
    public static final RequestFactory booleanFactory = newFactoryForTypes(boolean.class, Boolean.class, TypeAdapters.booleanAdapter);

    public static final TypeAdapter<Number> byteAdapter = new ByteTypeAdapter();
    public static final RequestFactory byteFactory = newFactoryForTypes(byte.class, Byte.class, TypeAdapters.byteAdapter);

    public static final TypeAdapter<Number> shortAdapter = new ShortTypeAdapter();
    public static final RequestFactory shortFactory = newFactoryForTypes(short.class, Short.class, TypeAdapters.shortAdapter);

    public static final TypeAdapter<Number> integerAdapter = new NumberTypeAdapter2();
    /**
     * TT is inferred as Integer, since int.class is a Class<Integer>. The TypeAdapter<Number> then
     * satisfies the ? super Integer bound.
     */
    public static final RequestFactory integerFactory = newFactoryForTypes(int.class, Integer.class, TypeAdapters.integerAdapter);

    public static final TypeAdapter<Number> floatAdapter = new NumberJsonAdapter();

    public static final TypeAdapter<Number> doubleAdapter = new DoubleTypeAdapter();

    public static final TypeAdapter<Number> longAdapter = new NumberAsDoubleTypeAdapter();

    public static final TypeAdapter<Number> numberAdapter = new NumberTypeAdapter();
    public static final RequestFactory numberFactory = newFactory(Number.class, TypeAdapters.numberAdapter);

    public static final TypeAdapter<Character> characterAdapter = new CharacterTypeAdapter();
    public static final RequestFactory characterFactory = newFactoryForTypes(char.class, Character.class, TypeAdapters.characterAdapter);

    public static final TypeAdapter<String> stringAdapter = new StringTypeAdapter();
    public static final TypeAdapter<BigDecimal> bigDecimalAdapter = new BigDecimalTypeAdapter();
    public static final TypeAdapter<BigInteger> bigIntegerAdapter = new BigIntegerTypeAdapter();
    public static final RequestFactory stringFactory = newFactory(String.class, TypeAdapters.stringAdapter);

    public static final TypeAdapter<StringBuilder> stringBuilderAdapter = new StringBuilderTypeAdapter();
    public static final RequestFactory stringBuilderFactory = newFactory(StringBuilder.class, TypeAdapters.stringBuilderAdapter);

    public static final TypeAdapter<StringBuffer> stringBufferAdapter = new StringBufferTypeAdapter();
    public static final RequestFactory stringBufferFactory = newFactory(StringBuffer.class, TypeAdapters.stringBufferAdapter);

    public static final TypeAdapter<URL> urlAdapter = new UrlTypeAdapter();
    public static final RequestFactory urlFactory = newFactory(URL.class, TypeAdapters.urlAdapter);
    public static final TypeAdapter<URI> uriAdapter = new UriTypeAdapter();
    public static final RequestFactory uriFactory = newFactory(URI.class, TypeAdapters.uriAdapter);

    public static final TypeAdapter<InetAddress> inetAddressAdapter = new InetAddressTypeAdapter();
    /**
     * InetAddress goes through newExactFactory, unlike its neighbours, which use newFactory.
     */
    public static final RequestFactory inetAddressFactory = newExactFactory(InetAddress.class, TypeAdapters.inetAddressAdapter);

    public static final TypeAdapter<UUID> uuidAdapter = new UuidTypeAdapter();
    public static final RequestFactory uuidFactory = newFactory(UUID.class, TypeAdapters.uuidAdapter);

    /**
     * Built directly rather than through one of the helpers below.
     */
    public static final RequestFactory sqlTimestampFactory = new SqlTimestampTypeFactory();

    public static final TypeAdapter<Calendar> calendarAdapter = new CalendarTypeAdapter();
    /**
     * Calendar is paired with GregorianCalendar as its subtype, and calendarAdapter handles both.
     */
    public static final RequestFactory calendarFactory = newSubtypeFactory(Calendar.class, GregorianCalendar.class, TypeAdapters.calendarAdapter);

    public static final TypeAdapter<Locale> localeAdapter = new LocaleTypeAdapter();
    public static final RequestFactory localeFactory = newFactory(Locale.class, TypeAdapters.localeAdapter);

    public static final TypeAdapter<JsonElement> jsonElementAdapter = new JsonElementTypeAdapter();
    public static final RequestFactory jsonElementFactory = newFactory(JsonElement.class, TypeAdapters.jsonElementAdapter);

    /**
     * The initialiser may call newEnumFactory before its declaration, because only fields are
     * bound by textual order.
     */
    public static final RequestFactory enumFactory = newEnumFactory();

    /**
     * Each call returns a new EnumTypeAdapterFactory; enumFactory holds one of them.
     */
    public static RequestFactory newEnumFactory() {
        return new EnumTypeAdapterFactory();
    }

    public static <TT> RequestFactory newFactory(
            Class<TT> type, TypeAdapter<TT> typeAdapter) {
        return new SingleTypeAdapterFactory(type, typeAdapter);
    }

    public static <TT> RequestFactory newFactoryForTypes(
            Class<TT> unboxed, Class<TT> boxed, TypeAdapter<? super TT> typeAdapter) {
        // Both classes share TT, so callers pass a primitive literal such as int.class next to its
        // wrapper, Integer.class.
        return new PrimitiveTypeAdapterFactory(unboxed, boxed, typeAdapter);
    }

    public static <TT> RequestFactory newSubtypeFactory(
            Class<TT> type, Class<? extends TT> subType, TypeAdapter<? super TT> typeAdapter) {
        // The bounds let a subtype such as GregorianCalendar pair with Calendar, while the adapter
        // may target any supertype of TT.
        return new DualTypeAdapterFactory(type, subType, typeAdapter);
    }

    public static <TT> RequestFactory newExactFactory(Class<TT> type, TypeAdapter<TT> typeAdapter) {
        return new ExactTypeFactory(type, typeAdapter);
    }

    /**
     * Builds both maps once for each enum class. The JSON name is the SerializedName value when
     * the constant's field carries one, otherwise name(). For example, a constant RED annotated
     * "red" reads from and writes to "red", while the string "RED" then reads as null.
     */
    static final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
        private final Map<String, T> nameToConstant = new HashMap<String, T>();
        private final Map<T, String> constantToName = new HashMap<T, String>();

        public EnumTypeAdapter(Class<T> classOfT) {
            try {
                for (T constant : classOfT.getEnumConstants()) {
                    String name = constant.name();
                    // getField finds every constant because enum constants are public static
                    // fields. A NoSuchFieldException is turned into an AssertionError.
                    SerializedName annotation = classOfT.getField(name).getAnnotation(SerializedName.class);
                    if (annotation != null) {
                        name = annotation.value();
                    }
                    // Two constants with the same JSON name overwrite each other in
                    // nameToConstant, so the later constant wins on read.
                    nameToConstant.put(name, constant);
                    constantToName.put(constant, name);
                }
            } catch (NoSuchFieldException e) {
                throw new AssertionError();
            }
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // A name not in the map reads as null rather than failing.
            return nameToConstant.get(reader.nextString());
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // A null constant is written as JSON null.
            out.value(value == null ? null : constantToName.get(value));
        }
    }
}
