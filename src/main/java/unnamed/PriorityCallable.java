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
		// The flag is set before the work runs.
		task.taskInvoked.set(true);
		// 10 is Android's background thread priority.
		android.os.Process.setThreadPriority(10);
		return task.postResult(task.doInBackground(params));
	}
}
