/*
 * Static helper that asks a key event to start tracking, for long-press handling.
 */
package unnamed;

import android.view.KeyEvent;

class KeyEventTracker{

    public static void  startTracking(KeyEvent event){
        event.startTracking();
    }
}
