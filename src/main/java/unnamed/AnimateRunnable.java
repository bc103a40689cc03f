/*
 * Runnable that starts the given ResizableFragment's height animation when it runs;
 * ResizableFragment posts it with a delay.
 */
package unnamed;

class AnimateRunnable implements Runnable
{
    private final ResizableFragment outer;

    AnimateRunnable(ResizableFragment resizableFragment)
    {
        outer = resizableFragment;
    }

    @Override
    public void run()
    {
        this.outer.startAnimation();
    }
}
