/*
 * Immutable position-and-length pair with a shared zero-length EMPTY instance. Its toString reads
 * like "Segment[position = 3, length = 5]".
 */
package unnamed;

final class Segment {
    static final Segment EMPTY = new Segment(0, 0);

    final int position;
    final int length;

    Segment(int position, int length) {
        this.position = position;
        this.length = length;
    }

    @Override public final String toString() {
        return getClass().getSimpleName() + "[position = " + position + ", length = " + length + "]";
    }
}
