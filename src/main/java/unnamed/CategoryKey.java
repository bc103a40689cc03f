/*
 * Serializable payload that wraps an image category together with a flag that callers read through
 * shouldOverrideKey. With the one-argument constructor the flag stays false.
 */
package unnamed;

/**
 * A categorized entity.
 */
public class CategoryKey implements Payload {

    private static final long serialVersionUID = -1153100182065924478L;

    private BingCategories.BingCategory category;

    private boolean shouldOverrideKey;

    public CategoryKey(BingCategories.BingCategory category) {
        this.category = category;
    }

    public CategoryKey(BingCategories.BingCategory category, boolean shouldOverrideKey) {
        this(category);
        this.shouldOverrideKey = shouldOverrideKey;
    }

    public BingCategories.BingCategory getCategory() {
        return category;
    }

    public boolean shouldOverrideKey() {
        return shouldOverrideKey;
    }
}
