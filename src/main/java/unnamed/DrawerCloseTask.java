package unnamed;

import android.support.v4.widget.DrawerLayout;

/**
 * Holds the drawer so that the call can run later.
 */
public class DrawerCloseTask implements Runnable {
    
    final DrawerLayout.IF drawer;

    public DrawerCloseTask(DrawerLayout.IF drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        DrawerLayout.IF.鷭(drawer);
    }
}
