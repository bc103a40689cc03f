/*
 * Body of a BackgroundTask for the pool: lowers the thread to Android background priority, then
 * runs the owner's doInBackground with the params stored by execute.
 */
package unnamed;

class TaskCallable<Params, Result> extends BackgroundTask.TaskWorker<Params, Result>
{
	final BackgroundTask owner;

	TaskCallable(BackgroundTask owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public Result call()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return (Result) owner.doInBackground(params);
	}

}
