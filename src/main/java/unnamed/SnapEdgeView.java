package unnamed;

/**
 * A child of a snapping list whose snap edges are not its layout top and bottom.
 */
public interface SnapEdgeView {
    int getTopEdge();

    int getBottomEdge();
}
