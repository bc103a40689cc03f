package unnamed;

import java.util.Set;

/**
 * The result of one sync pass: the items the server added and removed since the stored versions,
 * with the versions they bring.
 */
public final class SyncData {

    /** An item kept in sync with the server. */
    public interface SyncItem {
    }

    public static class SyncType {
        private final Set<SyncItem> addedItems;
        private final Set<SyncItem> removedItems;
        private final long addedVersion;
        private final long removedVersion;

        public SyncType(Set<SyncItem> addedItems, long addedVersion, Set<SyncItem> removedItems, long removedVersion) {
            this.addedItems = addedItems;
            this.addedVersion = addedVersion;
            this.removedItems = removedItems;
            this.removedVersion = removedVersion;
        }

        public Set<SyncItem> getAddedItems() {
            return addedItems;
        }

        public Set<SyncItem> getRemovedItems() {
            return removedItems;
        }

        public long getAddedVersion() {
            return addedVersion;
        }

        public long getRemovedVersion() {
            return removedVersion;
        }
    }
}
