/*
 * FutureTask that runs an AbstractRequest to produce a Message and orders itself against other
 * such tasks by the requests' comparePriority.
 */
package unnamed;

import android.os.Message;

import java.util.concurrent.FutureTask;

class PrioritizedFutureTask extends FutureTask<Message> implements Comparable<PrioritizedFutureTask> {

	private AbstractRequest task;

	public PrioritizedFutureTask(AbstractRequest task) {
		super(task);
		this.task = task;
	}

	@Override
	public int compareTo(PrioritizedFutureTask another) {
		return task.comparePriority(another.task);
	}
}
