package unnamed;

import android.support.v4.app.Fragment;

/**
 * Posted work for a fragment: execute runs only while the fragment is still added.
 */
public abstract class FragmentTask implements Runnable {
    private final Fragment fragment;

    protected FragmentTask(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment != null && fragment.isAdded()) {
            execute();
        }
    }

    protected abstract void execute();
}
