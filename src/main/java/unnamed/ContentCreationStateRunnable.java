/*
 * Runnable that applies a content-bar selection, but only once the bar fragment has a view;
 * otherwise it does nothing. It marks the given bar type selected, hides the font control and
 * broadcasts "StateChanged" on the event hub.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.hubs.CEventHub;

public class ContentCreationStateRunnable implements Runnable {
    final ContentCreationFragment fragment;
    final ContentBarType barType;
    final boolean fullPop;

    public ContentCreationStateRunnable(ContentCreationFragment fragment, ContentBarType barType, boolean fullPop)
    {
        this.fragment = fragment;
        this.barType = barType;
        this.fullPop = fullPop;
    }

    @Override
    public void run()
    {
        View contentBarFragmentView = ContentCreationFragment.getContentBarFragment(fragment).getView();
        if (contentBarFragmentView != null) {
            // The selection uses the fragment's full-pop mode at run time. The constructor's
            // fullPop flag only decides the text-icon step below.
            ContentCreationFragment.getContentBarFragment(fragment).setModuleSelected(barType, fragment.isFullPopMode());
            fragment.showFontControl(false);
            CEventHub.HUB.dispatch("StateChanged");
            // The text icon is only ever selected here, never cleared.
            if (fullPop) {
                ContentCreationFragment.getContentBarFragment(fragment).setTextSelected(true);
            }
        }
    }
}
