package unnamed;

/**
 * An empty typed marker class.
 */
public abstract class TypedMarker<T> {
}
