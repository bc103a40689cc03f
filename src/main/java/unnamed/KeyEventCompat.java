/*
 * Answers KeyEvent modifier queries and starts key tracking through one implementation picked once
 * by platform level. On older platforms the meta state is normalized and matched in plain Java.
 * Newer platforms delegate to KeyEventApi11 for modifiers and to KeyEventIcs for tracking.
 */
package unnamed;

import android.os.Build;
import android.view.KeyEvent;

public class KeyEventCompat {

/**
 * Chosen once at class load. HONEYCOMB and later get Api11KeyEventImpl, which inherits
 * IcsKeyEventImpl's startTracking. Older platforms get BaseKeyEventImpl, whose startTracking does
 * nothing.
 */
static KeyEventImpl impl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new Api11KeyEventImpl() : new BaseKeyEventImpl());



public static boolean hasModifiers(KeyEvent event, int modifiers) {

return impl.metaStateHasModifiers(event.getMetaState(), modifiers);

}



public static boolean hasNoModifiers(KeyEvent event) {

return impl.hasNoModifiers(event.getMetaState());

}



public static void startTracking(KeyEvent event) {

impl.startTracking(event);

}



static class BaseKeyEventImpl implements KeyEventImpl {

/**
 * If the general bit is requested alone, the side bits are cleared from metaState, so left or
 * right shift counts as plain shift. If only side bits are requested, the general bit is cleared
 * instead. Requesting both throws IllegalArgumentException.
 */
private static int adjustMetaState(int metaState, int modifiers, int mask, int leftMask, int rightMask) {

boolean hasSideModifiers = false;

boolean hasMask = (modifiers & mask) != 0;

if ((modifiers & (leftMask | rightMask)) != 0) {

hasSideModifiers = true;

}

if (hasMask) {

if (!hasSideModifiers) {

return metaState & (~(leftMask | rightMask));

}

throw new IllegalArgumentException("bad arguments");

} else if (hasSideModifiers) {

return metaState & (~mask);

} else {

return metaState;

}

}



public int normalizeMetaState(int metaState) {

// 192 is META_SHIFT_LEFT_ON|META_SHIFT_RIGHT_ON and 48 is META_ALT_LEFT_ON|META_ALT_RIGHT_ON. Any
// side bit also sets its general bit.
if ((metaState & 192) != 0) {

metaState |= KeyEvent.META_SHIFT_ON;

}

if ((metaState & 48) != 0) {

metaState |= KeyEvent.META_ALT_ON;

}

return metaState & 247;

}



@Override

public boolean metaStateHasModifiers(int metaState, int modifiers) {

// Shift is adjusted first, then alt, and the result must equal modifiers exactly, so any extra
// held modifier gives false. For example, SHIFT_ON plus SHIFT_LEFT_ON held, with SHIFT_ON
// requested, leaves SHIFT_ON and returns true.
int normalized = normalizeMetaState(metaState) & 247;

return adjustMetaState(adjustMetaState(normalized, modifiers, KeyEvent.META_SHIFT_ON, KeyEvent.META_SHIFT_LEFT_ON, KeyEvent.META_SHIFT_RIGHT_ON),
        modifiers, KeyEvent.META_ALT_ON, KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON) == modifiers;

}



@Override

public boolean hasNoModifiers(int metaState) {

// True only when nothing survives normalization and the mask.
return (normalizeMetaState(metaState) & 247) == 0;

}



/**
 * No tracking is possible here, so long-press tracking is silently skipped on these platforms.
 */
@Override

public void startTracking(KeyEvent event) {

}

}



static class IcsKeyEventImpl extends BaseKeyEventImpl {

@Override

public void startTracking(KeyEvent event) {

KeyEventIcs.startTracking(event);

}

}



/**
 * Replaces all three modifier checks with KeyEventApi11 and keeps startTracking from
 * IcsKeyEventImpl.
 */
static class Api11KeyEventImpl extends IcsKeyEventImpl {

@Override

public int normalizeMetaState(int metaState) {

return KeyEventApi11.normalizeMetaState(metaState);

}



@Override

public boolean metaStateHasModifiers(int metaState, int modifiers) {

return KeyEventApi11.metaStateHasModifiers(metaState, modifiers);

}



@Override

public boolean hasNoModifiers(int metaState) {

return KeyEventApi11.hasNoModifiers(metaState);

}

}



interface KeyEventImpl {

boolean hasNoModifiers(int metaState);



void startTracking(KeyEvent event);



boolean metaStateHasModifiers(int metaState, int modifiers);

}

}
