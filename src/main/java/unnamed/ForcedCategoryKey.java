package unnamed;

/**
 * Category key to use when forcing a key.
 */
public class ForcedCategoryKey extends CategoryKey {

    /**
     * Separate from CategoryKey's serialVersionUID. Changing it makes stored instances of this
     * class unreadable.
     */
    private static final long serialVersionUID = 7413381854914245588L;

    /**
     * Adds no state of its own; only the type differs from CategoryKey.
     */
    public ForcedCategoryKey(BingCategories.BingCategory category, boolean shouldOverrideKey) {
        super(category, shouldOverrideKey);
    }
}
