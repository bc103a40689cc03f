/*
 * Thin static wrappers over KeyEvent's meta-state helpers for normalizing modifier flags and
 * testing modifiers.
 */
package unnamed;

import android.view.KeyEvent;

class MetaStateHelper {
    public static int normalizeMetaState(int metaState){
        return KeyEvent.normalizeMetaState(metaState);
    }

    /**
     * True only when exactly the given modifiers are pressed, not merely included among others.
     */
    public static boolean hasModifiers(int state, int modifiers){
        return KeyEvent.metaStateHasModifiers(state, modifiers);
    }
    public static boolean hasNoModifiers(int state){
        return KeyEvent.metaStateHasNoModifiers(state);
    }
}
