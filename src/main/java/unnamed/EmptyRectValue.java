package unnamed;

/**
 * The rectangle without edges that EmptyValueFactory builds.
 */
class EmptyRectValue implements RectValue {
}
