/*
 * Reconciles items read from a native source with stored database items through subclass hooks for
 * loading, comparing and writing. runSync sorts each item into one of four groups: new, updated,
 * locally updated or deleted. It then writes in a fixed order: save new, delete, update locally,
 * update. The CancelChecker is polled before loading and between stages, so a cancel stops at the
 * next checkpoint and keeps earlier writes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListSynchronizer<T> {

	public interface CancelChecker {
		boolean isCancelled();
	}

	private CancelChecker cancelChecker;

	protected ListSynchronizer(CancelChecker cancelChecker) {
		this.cancelChecker = cancelChecker;
	}

	/**
	 * Implements all major logic for synchronizing native list of data with database list. Calls abstract
	 * methods as necessary.
	 */
	void runSync() {
		final List<T> newItems = new ArrayList<T>();
		final List<T> newLocalItems = new ArrayList<T>();
		final List<T> updatedItems = new ArrayList<T>();
		final List<T> deletedItems = new ArrayList<T>();

		final AppLogger.LogTagger LOG = new AppLogger.LogTagger("CM-DB-SYNC");

		if (cancelChecker.isCancelled()) {
			return;
		}

		LOG.log("Starting sync for " + itemTypeName());

		final List<T> nativeItems = loadNativeItems();

		LOG.log(itemTypeName() + ": native items loaded");

		if (cancelChecker.isCancelled()) {
			return;
		}

		final List<T> dbItems = loadStoredItems();

		LOG.log(itemTypeName() + ": stored items loaded");

		if (cancelChecker.isCancelled()) {
			return;
		}

		// findPrimaryMatch binary-searches with primaryComparator, so both lists must be sorted by
		// it, the native list included because the deletion pass searches it.
		Collections.sort(nativeItems, primaryComparator());
		Collections.sort(dbItems, primaryComparator());

		// A separate copy in fallback order gives the fallback search a correctly sorted list
		// while dbItems keeps the primary order.
		final List<T> sortedDbItemsForFallback = new ArrayList<T>();
		sortedDbItemsForFallback.addAll(dbItems);
		Collections.sort(sortedDbItemsForFallback, fallbackComparator());

		for (final T native_item : nativeItems) {

			T db_item = findPrimaryMatch(dbItems, native_item);
			if (db_item == null) {

				// if there is no match on the primary ID then
				// we will try to find a match on the fallback ID.
				db_item = findFallbackMatch(sortedDbItemsForFallback, native_item);
			}

			if (db_item != null) {
				// needsUpdate takes precedence: such pairs go through onMatched into updatedItems,
				// and needsLocalUpdate is asked only otherwise.
				if (needsUpdate(native_item, db_item)) {
					onMatched(native_item, db_item);
					updatedItems.add(native_item);
				} else {
					if (needsLocalUpdate(native_item, db_item)) {
						newLocalItems.add(native_item);
					}
				}
			} else {
				newItems.add(native_item);
			}
		}

		// Example: native A, B and stored B, D list D as deleted; A is new unless the fallback
		// search finds it.
		for (final T db_item : dbItems) {
			final T native_contact = findPrimaryMatch(nativeItems, db_item);
			if (native_contact == null) {
				deletedItems.add(db_item);
			}
		}

		LOG.log(itemTypeName() + ": sync logic ended");

		if (cancelChecker.isCancelled()) {
			return;
		}

		saveNewItems(newItems);

		LOG.log(itemTypeName() + ": saved new items (" + newItems.size() + ")");

		if (cancelChecker.isCancelled()) {
			return;
		}

		if (deletedItems.size() > 0) {
			deleteItems(deletedItems);
		}

		LOG.log(itemTypeName() + ": deleted items (" + deletedItems.size() + ")");

		if (cancelChecker.isCancelled()) {
			return;
		}

		// Update the new local items
		updateLocalItems(newLocalItems);

		LOG.log(itemTypeName() + ": updated items locally (" + newLocalItems.size() + ")");

		if (cancelChecker.isCancelled()) {
			return;
		}

		updateItems(updatedItems);

		LOG.log(itemTypeName() + ": updated items (" + updatedItems.size() + ")");
	}

	protected void onMatched(T native_item, T db_item) {
	}

	private T findFallbackMatch(List<T> sortedDbItems, T nativeItem) {
		int match = Collections.binarySearch(sortedDbItems, nativeItem, fallbackComparator());
		// binarySearch returns a negative value when nothing compares equal; with duplicates,
		// which equal element is returned is unspecified.
		return (match > -1 ? sortedDbItems.get(match) : null);
	}

	private T findPrimaryMatch(final List<T> sortedDbItems, final T native_item) {
		final int match = Collections.binarySearch(sortedDbItems, native_item, primaryComparator());
		return (match > -1 ? sortedDbItems.get(match) : null);
	}

	protected abstract Comparator<T> primaryComparator();

	protected abstract Comparator<T> fallbackComparator();

	protected abstract void deleteItems(final List<T> deletedItems);

	protected abstract String itemTypeName();

	protected abstract void updateItems(final List<T> updatedItems);

	protected abstract boolean needsUpdate(final T native_item, final T db_item);

	protected abstract List<T> loadStoredItems();

	protected abstract void updateLocalItems(List<T> newLocalItems);

	protected abstract boolean needsLocalUpdate(final T native_item, final T db_item);

	protected abstract List<T> loadNativeItems();

	protected abstract void saveNewItems(final List<T> newItems);
}
