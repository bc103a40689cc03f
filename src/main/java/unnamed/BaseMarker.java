/*
 * Abstract class with no fields or methods; only subclasses can be instantiated.
 */
package unnamed;

public abstract class BaseMarker
{
}
