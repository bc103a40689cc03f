/*
 * Orders (row index, value) pairs by the string form of the value, ignoring case, so sorting the
 * pairs yields a new row order.
 */
package unnamed;

import android.util.Pair;

import java.util.Comparator;

/**
 * Compares indexed entries by the string form of their values, ignoring case
 */
class CaseInsensitiveComparator implements Comparator {

	final SortedMatrixCursor.NameIndexer owner;

	CaseInsensitiveComparator(SortedMatrixCursor.NameIndexer owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareNames((Pair<Integer, Object>) object1, (Pair<Integer, Object>) object2);
	}

	public int compareNames(Pair<Integer, Object> one, Pair<Integer, Object> two) {
		// Only the value is compared; e.g. "bob" against "Alice" gives a positive result, so Alice
		// sorts first.
		return one.second.toString().compareToIgnoreCase(two.second.toString());
	}

}
