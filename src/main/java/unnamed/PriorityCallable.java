/*
 * Runs a Task's background work: marks the task invoked, drops the thread to background priority,
 * then passes the doInBackground result through postResult.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

class PriorityCallable extends Task.TaskCallable {

	final Task task;

	PriorityCallable(Task task) {
		super();
		this.task = task;
	}

	@Override
	public Object call() throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		task.taskInvoked.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return task.postResult(task.doInBackground(params));
	}
}
