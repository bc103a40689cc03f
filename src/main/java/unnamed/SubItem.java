package unnamed;

/**
 * An item nested under another item of the list.
 */
public interface SubItem extends BaseItem {
}
