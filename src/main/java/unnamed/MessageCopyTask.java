/*
 * Holds an Android Message and replays it: the item is keyed by the message's what value, and each
 * copyInto call copies the stored message's fields into a target. It reports itself as both sticky
 * and repeatable.
 */
package unnamed;

import android.os.Message;

class MessageCopyTask extends ListItem {

    protected MessageCopyTask(Message message) {
        super(message.what);
        // The reference is stored as given, so changes made to the original message later show up
        // in every subsequent copy.
        this.message = message;
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    protected void copyInto(Message msg) {
        // copyFrom overwrites msg's fields from the stored message, so the same stored message can
        // fill any number of targets.
        msg.copyFrom(message);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    private Message message;
}
