package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Simple extension of MatrixCursor that can be sorted by contact name
 */
public class SortedMatrixCursor extends MatrixCursor {

	/**
	 * Takes a supplied source cursor and copies it into memory, sorting the result by case insensitive contact name
	 * 
	 * @param source cursor to copy
	 */
	public SortedMatrixCursor(Cursor source) {
		super(ConversationDatabase.ThreadColumns.COLUMNS);
		// The indexer reads the first row before checking for more, so an empty source must not
		// reach it.
		if (source.getCount() > 0) {
			copyIndexedRows(source, new NameIndexer());
		}
	}

	private void copyIndexedRows(Cursor source, SortedIndexBase indexer) {
		// Indices are original row positions in sorted order, so moving to each one copies the
		// rows in name order.
		for (Integer index : indexer.sortedIndices(source)) {
			source.moveToPosition(index);
			addRowFromCursor(source);
		}
	}

	private void addRowFromCursor(Cursor source) {
		// Only a cursor positioned on a row can be copied. Anything else adds no row.
		if (source == null || source.isAfterLast() || source.isBeforeFirst()) {
			return;
		}

		// addRow throws if the source's column count differs from ThreadColumns.COLUMNS, the
		// projection passed to super.
		Object[] addValues = new Object[source.getColumnCount()];

		for (int index = 0; index < addValues.length; index++) {
			switch (source.getType(index)) {
			case Cursor.FIELD_TYPE_INTEGER:
				addValues[index] = source.getLong(index);
				break;

			case Cursor.FIELD_TYPE_FLOAT:
				addValues[index] = source.getFloat(index);
				break;

			case Cursor.FIELD_TYPE_STRING:
				addValues[index] = source.getString(index);
				break;

			case Cursor.FIELD_TYPE_BLOB:
				addValues[index] = source.getBlob(index);
				break;

			case Cursor.FIELD_TYPE_NULL:
			default:
				addValues[index] = null;
				break;
			}
		}

		addRow(addValues);
	}

	/**
	 * Abstracted base implementation that will index and sort the key field of a cursor
	 */
	static abstract class SortedIndexBase {
		protected List<Pair<Integer, Object>> entries = new ArrayList<Pair<Integer, Object>>();

		private SortedIndexBase() {
		}

		public List<Integer> sortedIndices(Cursor source) {
			// Assumes at least one row, because the do-while adds the first row before moveToNext
			// is checked.
			source.moveToFirst();

			do {
				addEntry(source);
			} while (source.moveToNext());

			return collectIndices();
		}

		protected List<Integer> collectIndices() {
			// Collections.sort is stable, so rows with equal names keep their cursor order.
			Collections.sort(entries, comparator());

			List<Integer> indices = new ArrayList<Integer>();
			for (Pair<Integer, Object> entry : entries) {
				indices.add(entry.first);
			}

			return indices;
		}

		protected abstract Comparator<Pair<Integer, Object>> comparator();

		protected abstract void addEntry(Cursor source);
	}

	/**
	 * Indexes rows by sort name, falling back to a formatted address when the sort name is empty
	 */
	class NameIndexer extends SortedIndexBase {
		Comparator<Pair<Integer, Object>> sortOrder = new CaseInsensitiveComparator(this);

		private NameIndexer() {
			super();
		}

		@Override
		protected void addEntry(Cursor source) {
			// Rows without a sort name in column 5 sort by the formatted address from column 24.
			String sortName = source.getString(5);
			if (TextUtils.isEmpty(sortName)) {
				sortName = IoUtils.GroupNames.join(GroupMember.parseList(source
						.getString(24)));
			}

			// There is one entry per row, starting at the first, so entries.size() is the row
			// position: the third row gets index 2.
			entries.add(new Pair<Integer, Object>(entries.size(), sortName));
		}

		@Override
		protected Comparator<Pair<Integer, Object>> comparator() {
			return sortOrder;
		}
	}

}
