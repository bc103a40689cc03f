package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Callable;

/**
 * A reference-counted database whose batch operations run inside one SQLite transaction.
 * open, acquire, get, getDatabase and beginTransaction take a reference and return the database;
 * close gives it back, and the last close closes the helper.
 */
public class AsyncOperations<E extends AsyncOperations<?>> extends ReferenceCountedDatabase<E> {

    /** A unit of work; implementors write either call or execute. */
    public interface WorkUnit extends Callable<Object> {
        @Override
        default Object call() {
            return execute();
        }

        default Object execute() {
            return call();
        }
    }

    public interface Operation extends Callable<Object> {
        @Override
        Object call();
    }

    protected AsyncOperations(String name, SQLiteOpenHelper helper) {
        super(name, helper);
    }

    public E open() {
        return acquire();
    }

    public E get() {
        return acquire();
    }

    public E getDatabase() {
        return acquire();
    }

    public E beginTransaction() {
        return acquire();
    }

    /** Closes the helper whatever the reference count and deletes the database; the next acquire starts empty. */
    public synchronized void close(Context context) {
        referenceCount = 1;
        release();
        context.deleteDatabase(dbName);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return database.update(table, values, where, whereArgs);
    }

    public Object execute(Callable<?> task) {
        return runInTransaction(task);
    }

    public Object runOperation(Callable<?> task) {
        return runInTransaction(task);
    }

    /**
     * Runs the task in one transaction, committed only when it returns normally.
     */
    public Object runInTransaction(Callable<?> task) {
        acquire();
        try {
            database.beginTransaction();
            try {
                Object result = task.call();
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            release();
        }
    }
}
