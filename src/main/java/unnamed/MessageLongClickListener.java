package unnamed;

/**
 * Long presses on the rows of a conversation, by kind of message.
 */
public interface MessageLongClickListener {

    void onTextLongClicked(long messageId, String text);

    void onPictureLongClicked(long messageId, String imageUrl);

    void onThemeLongClicked(long messageId, String payloadData);

    /** Rich messages without a menu of their own (music, links, media without a time limit). */
    void onOtherRichLongClicked(long messageId);

    /** Media shown for a limited time. */
    void onDisappearingLongClicked(long messageId);

    void onStickerLongClicked(long messageId, long timestamp);
}
