package unnamed;

/**
 * An entry of a provider's item list.
 */
public interface BaseItem {
}
