/*
 * Sync listener that merges a sync type's added and removed items into the running sets. It then
 * saves each group, with its version, to the context's matching store.
 */
package unnamed;

import java.util.Set;

class ResultCollector implements SyncManager.SyncListener {
	final SyncManager owner;

	ResultCollector(SyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onSyncCompleted(SyncData.SyncType type, Set<SyncData.SyncItem> allAdded, Set<SyncData.SyncItem> allRemoved, SyncContext context) {
		// The passed sets must be mutable, since items are added to them in place.
		allAdded.addAll(type.getAddedItems());
		allRemoved.addAll(type.getRemovedItems());

		context.getAddedStore().saveItems(type.getAddedItems(), type.getAddedVersion());
		context.getRemovedStore().saveItems(type.getRemovedItems(), type.getRemovedVersion());
	}
}
