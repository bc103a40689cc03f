package unnamed;

/**
 * A resource registered under a uri in a ResourceRegistry: a drawable or a font.
 */
public abstract class Resource {
}
