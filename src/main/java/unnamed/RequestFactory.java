package unnamed;

/**
 * <p>Creates a {@code TypeAdapter} for the given type.
 */
public interface RequestFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
