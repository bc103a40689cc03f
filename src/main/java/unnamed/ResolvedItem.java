package unnamed;

/**
 * What a {@link ResolverCallback} finds for an id.
 */
interface ResolvedItem extends BaseItem {
}
