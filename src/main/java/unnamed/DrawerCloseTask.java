/*
 * Runnable that closes all open drawers of the DrawerLayout it was given.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;

public class DrawerCloseTask implements Runnable {
    
    final DrawerLayout drawer;

    public DrawerCloseTask(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.closeDrawers();
    }
}
