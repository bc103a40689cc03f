/*
 * Supplies a ScrollSpeedTracker on demand through a single get method.
 */
package unnamed;

public interface ResultProvider {
    public ScrollSpeedTracker get();
}
