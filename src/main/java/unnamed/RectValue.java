package unnamed;

/**
 * A rectangle as a RectBuilder builds it.
 */
interface RectValue {
}
