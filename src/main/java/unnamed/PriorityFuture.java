/*
 * FutureTask that orders itself in a priority queue through its callable, when that callable is
 * Comparable. The comparison is negated, so a callable that compares greater sorts first. Without
 * a comparable callable, every comparison returns 0.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFuture<E> extends FutureTask<E> implements Comparable<Object>
{
	private Comparable<Object> priority;

	@Override
	public int compareTo(Object another)
	{
		return compareByPriority((PriorityFuture<E>) another);
	}

	public Comparable<Object> getPriority()
	{
		return priority;
	}

	public PriorityFuture(Callable<E> callable)
	{
		super(callable);
		if (callable instanceof Comparable)
		{
			this.priority = (Comparable<Object>) callable;
		}
	}

	public int compareByPriority(PriorityFuture<E> another)
	{
		if (this.priority != null && another != null)
		{
			// Compares this future's callable with the other future's callable, not with the
			// future itself.
			return -this.priority.compareTo(another.getPriority());
		}
		else
		{
			return 0;
		}
	}
}
