/*
 * Holds a debug flag fixed at class load by computeDebugMode, which returns false.
 */
package unnamed;

public class BuildFlags {

  public static final boolean DEBUG_MODE = computeDebugMode();

  private static final boolean computeDebugMode() {
    return false;
  }
}
