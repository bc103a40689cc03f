/*
 * Runs the delayed show of a ContentLoadingProgressBar. It clears the posted-show flag, then,
 * unless the bar was dismissed in the meantime, records the show start time and makes the bar
 * visible.
 */
package unnamed;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

public class ShowProgressBarRunnable implements Runnable {

    final ContentLoadingProgressBar progressBar;

    public ShowProgressBarRunnable(ContentLoadingProgressBar _progressBar) {
        progressBar = _progressBar;
    }

    @Override
    public void run() {

        ContentLoadingProgressBar.setPostedShow(progressBar, false);
        if (!ContentLoadingProgressBar.isDismissed(progressBar)) {
            ContentLoadingProgressBar.setStartTime(progressBar, System.currentTimeMillis());
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
