package unnamed;

/**
 * Work that AsyncOperations.runInTransaction runs inside one database transaction.
 */
public interface Transaction extends AsyncOperations.WorkUnit {
    @Override
    Object execute();
}
