/*
 * Runs a subclass's doInBackground work once, on one of two shared thread pools, and routes
 * completion, progress and cancel callbacks through a shared Handler. execute moves the task from
 * PENDING to RUNNING, calls onPreExecute on the calling thread, stores the params in the worker
 * and submits the future to the pool that getExecutorType picks. The handler dispatches messages
 * by their what code. Code 1 calls finish with the first data item, 2 calls onProgressUpdate and 3
 * calls onCancelled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result>
{
	public static enum Status
	{
		PENDING, RUNNING, FINISHED
	}

	public enum ExecutorType
	{
		TYPE_ONLINE, TYPE_OFFLINE
	}

	/**
	 * Both executors share this queue. PriorityBlockingQueue grows past its initial capacity of
	 * 20, and it needs comparable elements, so every submitted future must be Comparable.
	 */
	private static final BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(20);
	private static final RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
	private static final ThreadFactory threadFactory = new AsyncTaskThreadFactory();
	/**
	 * With an unbounded queue, ThreadPoolExecutor does not start threads beyond the core count (4
	 * here, 2 for diskExecutor). Extra tasks wait in the queue instead.
	 */
	private static final ThreadPoolExecutor networkExecutor = new ThreadPoolExecutor(4, 50, 10, TimeUnit.SECONDS,
			workQueue, threadFactory, rejectHandler);
	private static final ThreadPoolExecutor diskExecutor = new ThreadPoolExecutor(2, 50, 10, TimeUnit.SECONDS,
			workQueue, threadFactory, rejectHandler);
	/**
	 * Created when the class loads, and a no-argument Handler binds to the looper of that loading
	 * thread.
	 */
	static final InternalHandler handler = new InternalHandler();
	private volatile Status status = Status.PENDING;
	private final TaskWorker<Params, Result> worker = new TaskCallable<Params, Result>(this);
	private final FutureTask<Result> future = new WorkerFuture<Params, Result>(this, worker);

	public BackgroundTask()
	{
	}

	protected void onPreExecute()
	{
	}

	public abstract ExecutorType getExecutorType();

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result)
	{
	}

	protected void onProgressUpdate(Progress... values)
	{
	}

	protected void onCancelled()
	{
	}

	public final boolean isCancelled()
	{
		return future.isCancelled();
	}

	/**
	 * The future is taken out of the shared queue first, so a task that has not started is dropped
	 * rather than left waiting. The thread of a running task is interrupted only when interrupt is
	 * true.
	 */
	public final boolean cancel(boolean interrupt)
	{
		workQueue.remove(future);
		return future.cancel(interrupt);
	}

	@SuppressWarnings("unchecked")
	public final BackgroundTask<Params, Progress, Result> execute(Params... params)
	{
		// A task runs at most once: both RUNNING and FINISHED throw, and the status is left
		// unchanged.
		if (this.status != Status.PENDING)
		{
			switch (this.status)
			{
				case RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
				
				case FINISHED:
					throw new IllegalStateException(
							"Cannot execute task: the task has already been executed (a task can be executed only once)");
				default:
					break;
			}
		}

		// Status is set before onPreExecute, so an execute call made from inside that callback
		// throws.
		this.status = Status.RUNNING;
		this.onPreExecute();
		// The params must be stored before submission, because the worker reads them on the pool
		// thread.
		this.worker.params = params;

		switch (this.getExecutorType())
		{
			case TYPE_ONLINE:
				networkExecutor.execute(future);
				break;
			case TYPE_OFFLINE:
				diskExecutor.execute(future);
				break;
		}

		return this;
	}

	/**
	 * Reached through handler message 1. A cancelled task receives onPostExecute(null), and the
	 * status becomes FINISHED only after that callback returns.
	 */
	private void finish(Result result)
	{
		this.onPostExecute(isCancelled() ? null : result);
		this.status = Status.FINISHED;
	}

	static class InternalHandler extends Handler
	{
		private InternalHandler()
		{
			super();
		}

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj must be a TaskPayload, and its task is the object whose callback is invoked.
			TaskPayload<?> result = (TaskPayload<?>) msg.obj;
			switch (msg.what)
			{
				case 1:

					// Only the first element of the payload is passed on as the result.
					result.task.finish(result.data[0]);
					break;
				case 2:

					result.task.onProgressUpdate(result.data);
					break;
				case 3:

					result.task.onCancelled();
					break;
			}
		}
	}

	static class TaskPayload<Data>
	{
		final BackgroundTask task;
		final Data[] data;

		TaskPayload(BackgroundTask task, Data... data)
		{
			this.task = task;
			this.data = data;
		}
	}

	/**
	 * Callable that holds the params set by execute. Workers order by creation time, earliest
	 * first.
	 */
	static abstract class TaskWorker<Params, Result> implements Comparable<Object>, Callable<Result>
	{
		Params[] params;
		/**
		 * Captured in milliseconds at construction, so two workers created in the same millisecond
		 * compare equal.
		 */
		private Long createdAt = System.currentTimeMillis();

		@Override
		public int compareTo(Object o)
		{
			// The cast is unconditional, so the argument must be another TaskWorker or a
			// ClassCastException follows.
			return compareCreatedAt((TaskWorker<Params, Result>) o);
		}

		public TaskWorker()
		{
		}

		public Long getCreatedAt()
		{
			return createdAt;
		}

		public int compareCreatedAt(TaskWorker<Params, Result> another)
		{
			return this.getCreatedAt().compareTo(another.getCreatedAt());
		}
	}
}
