/*
 * Each call acquires the shared BackgroundRestrictionStore. Save and clear release it in a finally
 * block, even when the store call throws. The two queries instead hand the acquired store to an
 * AutoCloseCursor along with the result, leaving its release to that cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * <p>
 * Static helpers around the store; writes release the store when done.
 * </p>
 * 
 */
public class RestrictionRecords
{

	public static void save(MediaRecord record, Context context)
	{
		BackgroundRestrictionStore db = null;
		try
		{
			db = (BackgroundRestrictionStore)BackgroundRestrictionStore.getInstance(context).acquire();
			db.insertRestriction(record);
		}
		finally
		{
			// If acquire itself threw, db is still null and closeQuietly skips the release.
			closeQuietly(db);
		}
	}

	private static void closeQuietly(BackgroundRestrictionStore db)
	{
		if (db != null)
			db.release();
	}

	public static Cursor queryById(int id, Context context)
	{
		final BackgroundRestrictionStore db = (BackgroundRestrictionStore)BackgroundRestrictionStore.getInstance(context).acquire();
		// The store is not released here; the caller must close the returned cursor instead of the
		// store.
		return new AutoCloseCursor(db, db.queryRestrictionsByIdentifier(id));
	}

	public static Cursor queryAll(Context context)
	{
		final BackgroundRestrictionStore db = (BackgroundRestrictionStore)BackgroundRestrictionStore.getInstance(context).acquire();
		return new AutoCloseCursor(db, db.queryRestrictionCounts());
	}

	public static void clear(Context context)
	{
		BackgroundRestrictionStore db = null;
		try
		{
			db = (BackgroundRestrictionStore)BackgroundRestrictionStore.getInstance(context).acquire();
			db.clearRestrictions();
		}
		finally
		{
			closeQuietly(db);
		}
	}

}
