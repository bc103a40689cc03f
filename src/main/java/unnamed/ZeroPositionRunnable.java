/*
 * A Runnable that sets the target PullLayout's scroll position to 0 when run.
 */
package unnamed;

class ZeroPositionRunnable implements Runnable
{
	final PullLayout target;

	ZeroPositionRunnable(PullLayout target)
	{
		this.target = target;
	}

	@Override
	public void run()
	{
		target.setScrollPosition(0);
	}
}
