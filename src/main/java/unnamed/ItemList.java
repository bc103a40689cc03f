package unnamed;

import java.util.ArrayList;

/**
 * The items a provider offers.
 */
public class ItemList extends ArrayList<BaseItem> {
}
