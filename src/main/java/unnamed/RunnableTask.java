/*
 * Job whose execute runs the wrapped Runnable on the calling thread.
 */
package unnamed;

final class RunnableTask extends Job {
	private Runnable runnable;

	RunnableTask(NamedThreadFactory factory, Runnable r) {
		super();
		runnable = r;
	}

	@Override
	public final void execute() {
		runnable.run();
	}
}
