/*
 * Replacement of ActionBarSherlock 4.4.0's android.support.v4.app.Watson, which reads the
 * FragmentActivity field mFragments that support library 28 no longer has. Written from how ABS's
 * own SherlockFragmentActivity and SherlockFragment call it: the activity's action-bar menu is
 * built, prepared and dispatched, then handed to each added fragment that shows a menu.
 */
package android.support.v4.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the options menu for the activity and then its added, visible, menu-showing fragments.
 * onCreatePanelMenu calls onDestroyOptionsMenu on fragments that no longer show a menu.
 * onPreparePanel returns true only when the menu has visible items. onMenuItemSelected lets the
 * activity handle an item before the fragments. Panels other than feature 0 are refused by all
 * three methods.
 */
public abstract class Watson extends FragmentActivity implements ActionBarSherlock.OnCreatePanelMenuListener,
        ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener {

    private static final int FEATURE_OPTIONS_PANEL = 0;

    public interface OnCreateOptionsMenuListener {
        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    }

    public interface OnPrepareOptionsMenuListener {
        void onPrepareOptionsMenu(Menu menu);
    }

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(MenuItem item);
    }

    private List<Fragment> menuFragments = new ArrayList<Fragment>();

    /** The fragments now added that show a menu. */
    private List<Fragment> fragmentsWithMenu() {
        List<Fragment> result = new ArrayList<Fragment>();
        List<Fragment> added = getSupportFragmentManager().getFragments();
        if (added != null) {
            for (Fragment fragment : added) {
                if (fragment != null && !fragment.isHidden() && fragment.mHasMenu && fragment.isMenuVisible()) {
                    result.add(fragment);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId != FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean show = onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        List<Fragment> created = new ArrayList<Fragment>();
        for (Fragment fragment : fragmentsWithMenu()) {
            if (fragment instanceof OnCreateOptionsMenuListener) {
                show = true;
                ((OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, inflater);
                created.add(fragment);
            }
        }
        for (Fragment fragment : menuFragments) {
            if (!created.contains(fragment)) {
                fragment.onDestroyOptionsMenu();
            }
        }
        menuFragments = created;
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, android.view.View view, Menu menu) {
        if (featureId != FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean show = onPrepareOptionsMenu(menu);
        for (Fragment fragment : fragmentsWithMenu()) {
            if (fragment instanceof OnPrepareOptionsMenuListener) {
                show = true;
                ((OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
            }
        }
        return show && menu.hasVisibleItems();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId != FEATURE_OPTIONS_PANEL) {
            return false;
        }
        if (onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : fragmentsWithMenu()) {
            if (fragment instanceof OnOptionsItemSelectedListener
                    && ((OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract MenuInflater getSupportMenuInflater();
}
