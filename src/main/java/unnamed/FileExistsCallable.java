/*
 * Callable that returns a Boolean saying whether the owner's log file currently exists on disk.
 */
package unnamed;

import java.util.concurrent.Callable;

final class FileExistsCallable implements Callable
{
    private CrashHandler owner;

    FileExistsCallable(CrashHandler owner)
    {
        this.owner = owner;
    }

    public final Object call()
    {
        return owner.logFile.exists();
    }
}
