/*
 * Builds one MergedContactCursor for a text filter from groups, contacts, optional conversation
 * matches and optional extra rows from a provider. runQuery opens the inherited databases and the
 * MangoContactStore, queries them, and closes both in finally, even when a query throws.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

public class ContactSuggestionFilter extends ContactsCursorLoader
{

	private MangoContactStore contactQuery;
	private ExtraRowsProvider extraRowsProvider;

	public ContactSuggestionFilter(Context context, boolean loadMerged)
	{
		super(context, loadMerged);
		contactQuery = MangoContactStore.getInstance();
	}

	@Override public Cursor runQuery(CharSequence filter)
	{
		String filterStr = filter.toString();
		try
		{
			openDatabases();

			Cursor groups = queryGroups(filterStr);
			Cursor contacts = queryContactsByName(filterStr);

			Cursor merged = null;
			// Conversations are searched only when includeMerged is set and the filter has text;
			// otherwise null is passed as the merged cursor.
			if (includeMerged && !TextUtils.isEmpty(filter))
			{
				merged = queryConversations(filterStr);
			}

			MatrixCursor extra = null;
			if (extraRowsProvider != null)
			{
				extra = extraRowsProvider.provideRows();
			}

			return new MergedContactCursor(merged, groups, contacts, extra, TextUtils.isEmpty(filter));
		}
		finally
		{
			closeDatabases();
		}
	}

	public void setExtraRowsProvider(ExtraRowsProvider provider)
	{
		extraRowsProvider = provider;
	}

	@Override protected void openDatabases()
	{
		super.openDatabases();
		contactQuery.open();
	}

	@Override protected void closeDatabases()
	{
		super.closeDatabases();
		IoUtils.DbUtils.close(contactQuery);
	}

	@Override protected Cursor queryConversations(String filter)
	{
		return new SortedMatrixCursor(super.queryConversations(filter));
	}

	public Cursor queryContactsByName(String filterStr)
	{
		// A non-empty inherited groups collection is excluded from the name search, while null or
		// empty falls back to a plain name query.
		if (groups != null && groups.size() > 0)
		{
			return contactQuery.queryExcluding(filterStr, groups);
		}
		return contactQuery.queryByName(filterStr);
	}

	public interface ExtraRowsProvider
	{
		public MatrixCursor provideRows();
	}
}
