/*
 * Copies up to four source cursors into one in-memory cursor. The projection puts _id and a
 * CursorType column first, then the inbox, cached contact and mango contact columns side by side.
 * Each added row fills only its source's block and copies the source's first column into _id. The
 * constructor adds expanded and inbox rows, merged by name when both exist and sortedMerge is set,
 * then local contacts, then mango friends, and records where the friend rows start. The overridden
 * getters map a column index relative to the current row's source into this wide row by offset.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.galvidex.coreui.util.UIHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cursor that combines rows of inbox, contact and mango contact cursors into one projection. Each row is tagged
 * with its source type, and column indexes are mapped to the columns of that source.
 */
public class MergedContactCursor extends MatrixCursor {

	/**
	 * Static and set by buildProjection during the super call, so it holds the row width before
	 * any row is added.
	 */
	private static int columnCount;
	/**
	 * Stays -1 when no mango friend rows were added.
	 */
	private int extraRowStart = -1;

	public MergedContactCursor(Cursor inbox, Cursor localContacts, Cursor expanded, Cursor mangoFriends,
			boolean sortedMerge) {
		super(buildProjection());
		if (inbox != null && expanded != null && sortedMerge) {
			mergeSorted(inbox, expanded);
		} else {
			// Without a sorted merge, all expanded rows come before all inbox rows.
			addTypedRows(2, expanded);
			addTypedRows(1, inbox);
		}

		addTypedRows(0, localContacts);
		// Rows added so far are the offset of the friend rows; e.g. 5 earlier rows put the first
		// friend row at position 5.
		extraRowStart = getCount();
		if (!addTypedRows(3, mangoFriends)) {
			extraRowStart = -1;
		}

		if (inbox != null) {
			inbox.close();
		}

		// mangoFriends is not passed here, so the caller stays responsible for closing it.
		closeAll(inbox, localContacts, expanded);
	}

	public int getExtraRowStart() {
		return extraRowStart;
	}

	private void closeAll(Cursor... cursors) {
		for (Cursor cursor : cursors) {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * @return 1 if the name of inbox sorts first, 2 if the name of expanded sorts first, -1 otherwise
	 */
	private int compareSources(Cursor inbox, Cursor expanded) {
		// inboxName is the inbox sort name and expandedName the expanded display name. A cursor
		// past its last row gives null.
		String inboxName = getSortName(inbox);
		// Joins first and last name from columns 3 and 4 and falls back to column 2 when the
		// joined name is empty.
		String expandedName = getDisplayName(expanded);

		List<String> stringsToSort = new ArrayList<String>();
		if (inboxName != null) {
			stringsToSort.add(inboxName);
		}
		if (expandedName != null) {
			stringsToSort.add(expandedName);
		}

		// Collator orders names by the default locale's rules, not by raw char values.
		Collections.sort(stringsToSort, Collator.getInstance());

		// E.g. inbox "apple" and expanded "Banana" sort as apple first, so 1 is returned and the
		// inbox row is added next.
		if (stringsToSort.size() > 0) {
			// inboxName is checked first, so names equal ignoring case resolve to inbox. A null
			// inboxName lets expandedName win.
			if (stringsToSort.get(0).equalsIgnoreCase(inboxName)) {
				return 1;
			} else if (stringsToSort.get(0).equalsIgnoreCase(expandedName)) {
				return 2;
			} else {
				return -1;
			}
		}

		// Both names null, so the caller picks a row itself.
		return -1;
	}

	private String getSortName(Cursor inbox) {
		String sortName = null;
		if (!inbox.isAfterLast()) {
			sortName = inbox.getString(5);
			if (TextUtils.isEmpty(sortName)) {
				// Same fallback as SortedMatrixCursor's NameIndexer: an empty sort name is
				// replaced by the joined member list from column 24.
				sortName = IoUtils.GroupNames.join(GroupMember.parseList(inbox
						.getString(24)));
			}
		}

		return sortName;
	}

	private String getDisplayName(Cursor expanded) {
		String displayName = null;
		if (!expanded.isAfterLast()) {
			displayName = UIHelper.NameUtil.joinNames(expanded.getString(3), expanded.getString(4));
			if (TextUtils.isEmpty(displayName)) {
				displayName = expanded.getString(2);
			}
		}

		return displayName;
	}

	private void mergeSorted(Cursor inbox, Cursor expanded) {
		inbox.moveToFirst();
		expanded.moveToFirst();

		// sort by whoever comes first
		while (!inbox.isAfterLast() || !expanded.isAfterLast()) {
			// Each pass adds one row and advances one cursor, so the loop adds exactly as many
			// rows as the two cursors hold together.
			int cursorType = compareSources(inbox, expanded);

			switch (cursorType) {
			case 1:
				addTypedRow(cursorType, inbox);
				inbox.moveToNext();
				break;

			case 2:
				addTypedRow(cursorType, expanded);
				expanded.moveToNext();
				break;

			default:
				// Reached when both names are null. inbox is drained first while it has rows.
				if (inbox == null || inbox.isAfterLast()) {
					if (expanded != null && !expanded.isAfterLast()) {
						addTypedRow(2, expanded);
						expanded.moveToNext();
					}
				} else {
					addTypedRow(1, inbox);
					inbox.moveToNext();
				}
				break;
			}
		}
	}

	private boolean addTypedRows(int cursorType, Cursor source) {
		// False for a null or empty source lets the constructor reset extraRowStart.
		if (source != null && source.getCount() > 0) {

			// Rewinds first, because the source may already have been moved.
			source.moveToPosition(-1);
			while (source.moveToNext()) {
				addTypedRow(cursorType, source);
			}

			return true;
		}

		return false;
	}

	private void addTypedRow(int cursorType, Cursor source) {
		// build values
		Object[] addValues = new Object[columnCount];
		// Column 1 holds the source type, which getCursorType and the index mapping read back for
		// this row.
		addValues[1] = cursorType;

		final int columnLength = source.getColumnNames().length;
		for (int index = 0; index < columnLength; index++) {

			int column;
			boolean needsSetId = false;
			switch (cursorType) {
			case 1:
				column = 2 + index;
				needsSetId = (index == 0);
				break;

			case 2:
			case 3:
				column = 2 + index + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length
						+ ContactDatabase.ContactQueryColumns.qualifiedColumns.length;
				needsSetId = (index == 0);
				break;

			default:
				// Local contact rows (type 0) fill the cached contact block, starting at 2 + I.
				column = 2 + index + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length;
				needsSetId = (index == 0);
				break;
			}

			Assertions.check(DebugFlags.enabled && column > -1, "Assimilating a cursor that contains unsupported column");

			// Copying by the source's field type keeps each value's storage class instead of
			// turning it into a string.
			switch (source.getType(index)) {
			case Cursor.FIELD_TYPE_INTEGER:
				addValues[column] = source.getLong(index);
				break;

			case Cursor.FIELD_TYPE_FLOAT:
				addValues[column] = source.getFloat(index);
				break;

			case Cursor.FIELD_TYPE_STRING:
				addValues[column] = source.getString(index);
				break;

			case Cursor.FIELD_TYPE_BLOB:
				addValues[column] = source.getBlob(index);
				break;

			case Cursor.FIELD_TYPE_NULL:
			default:
				addValues[column] = null;
				break;
			}

			if (needsSetId) {
				// Every branch sets needsSetId for index 0, so _id always takes the source's first
				// column.
				addValues[0] = addValues[column];
			}
		}

		addRow(addValues);
	}

	public int getCursorType() {
		// Calls super directly so the type column is read without the index mapping.
		return super.getInt(1);
	}

	private static String[] buildProjection() {
		String[] inboxColumns = ConversationDatabase.ThreadColumns.JOINED_COLUMNS;
		String[] cachedContactColumns = ContactDatabase.ContactQueryColumns.qualifiedColumns;
		String[] mangoFriendColumns = MangoContactStore.ContactColumns.qualifiedProjection;

		// Width is 2 + I + C + M, where I, C and M are the inbox, cached contact and mango contact
		// column counts.
		final int freindColunmLength = inboxColumns.length + 2 + cachedContactColumns.length + mangoFriendColumns.length;
		String[] projectedColumns = new String[freindColunmLength];

		// shared _id and the source type come first
		projectedColumns[0] = "_id";
		projectedColumns[1] = "CursorType";

		// each source keeps its columns contiguous so they can be mapped by offset at runtime
		System.arraycopy(ConversationDatabase.ThreadColumns.COLUMNS, 0, projectedColumns, 2, inboxColumns.length);

		// Lengths come from the joined or qualified arrays while names come from the plain arrays,
		// so each name array must be at least that long.
		System.arraycopy(ContactDatabase.ContactQueryColumns.simpleColumns, 0, projectedColumns, 2 + inboxColumns.length,
				cachedContactColumns.length);

		System.arraycopy(MangoContactStore.ContactColumns.defaultProjection, 0, projectedColumns, 2 + inboxColumns.length
				+ cachedContactColumns.length, mangoFriendColumns.length);

		columnCount = 2 + inboxColumns.length + cachedContactColumns.length + mangoFriendColumns.length;
		return projectedColumns;
	}

	// index is relative to this cursor's columns. translate it to the column that this needs to pull from.
	private int toRawIndex(int requestedIndex) {
		// E.g. for an inbox row (type 1), index 3 becomes raw column 5.
		int index = requestedIndex;
		switch (getCursorType()) {
		case 1:
			index += 2;
			break;

		case 2:
		case 3:
			index += 2 + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length
					+ ContactDatabase.ContactQueryColumns.qualifiedColumns.length;
			break;

		default:
			index += 2 + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length;
			break;
		}

		return index;
	}

	/**
	 * Inverse of toRawIndex for the current row's type; a column from another source's block gives
	 * an index outside that source's range, possibly negative.
	 */
	private int toPublicIndex(int requestedIndex) {
		int index = requestedIndex;
		switch (getCursorType()) {
		case 1:
			index -= 2;
			break;

		case 2:
		case 3:
			index -= 2 + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length
					+ ContactDatabase.ContactQueryColumns.qualifiedColumns.length;
			break;

		default:
			index -= 2 + ConversationDatabase.ThreadColumns.JOINED_COLUMNS.length;
			break;
		}

		return index;
	}

	@Override
	public String getString(int column) {
		// All typed getters read through toRawIndex, so one index works for every row type.
		return super.getString(toRawIndex(column));
	}

	@Override
	public short getShort(int column) {
		return super.getShort(toRawIndex(column));
	}

	@Override
	public int getInt(int column) {
		return super.getInt(toRawIndex(column));
	}

	@Override
	public long getLong(int column) {
		return super.getLong(toRawIndex(column));
	}

	@Override
	public float getFloat(int column) {
		return super.getFloat(toRawIndex(column));
	}

	@Override
	public double getDouble(int column) {
		return super.getDouble(toRawIndex(column));
	}

	@Override
	public byte[] getBlob(int column) {
		return super.getBlob(toRawIndex(column));
	}

	@Override
	public int getType(int column) {
		return super.getType(toRawIndex(column));
	}

	@Override
	public boolean isNull(int column) {
		return super.isNull(toRawIndex(column));
	}

	@Override
	public int getColumnIndex(String columnName) {
		// _id keeps raw index 0; reading index 0 through the getters maps to the source's first
		// column, which addTypedRow copied into _id, so both give the same value.
		if ("_id".equals(columnName))
			return super.getColumnIndex(columnName);

		int rawIndex = super.getColumnIndex(columnName);
		// A missing column passes -1 through unchanged rather than shifting it.
		if (rawIndex == -1)
			return rawIndex;

		return toPublicIndex(rawIndex);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		if ("_id".equals(columnName))
			return super.getColumnIndexOrThrow(columnName);

		return toPublicIndex(super.getColumnIndexOrThrow(columnName));
	}

	@Override
	public String getColumnName(int column) {
		// Names are also looked up in the current row's block, so the name at a given index
		// changes with the row type.
		return super.getColumnName(toRawIndex(column));
	}

}
