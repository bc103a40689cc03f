package unnamed;

import android.os.Message;

/**
 * A pending bus item for message id {@code what} that writes its result into a Message. Sticky items
 * stay for listeners that come later; repeatable ones may be delivered more than once.
 */
abstract class ListItem {

    protected final int what;

    protected ListItem(int what) {
        this.what = what;
    }

    public abstract boolean isSticky();

    public abstract boolean isRepeatable();

    protected abstract void copyInto(Message msg);
}
