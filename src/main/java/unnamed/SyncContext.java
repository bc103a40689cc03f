package unnamed;

import java.util.Collection;

/**
 * Where a sync pass saves what it learned: one store for added items, one for removed items.
 */
public class SyncContext {

    /** Saves items together with the version they were synced at. */
    public interface ItemStore {
        void saveItems(Collection<SyncData.SyncItem> items, long version);
    }

    private final ItemStore addedStore;
    private final ItemStore removedStore;

    public SyncContext(ItemStore addedStore, ItemStore removedStore) {
        this.addedStore = addedStore;
        this.removedStore = removedStore;
    }

    public ItemStore getAddedStore() {
        return addedStore;
    }

    public ItemStore getRemovedStore() {
        return removedStore;
    }
}
