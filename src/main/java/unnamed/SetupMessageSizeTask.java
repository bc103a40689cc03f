/*
 * Runnable that sizes a conversation item's message bubble from the aspect ratio of its image once
 * a bitmap is present.
 */
package unnamed;

import android.graphics.Bitmap;

import com.galvidex.mango.views.ConversationSmtpLightTextItem;

class SetupMessageSizeTask implements Runnable {
    final ReactiveImageListener owner;

    SetupMessageSizeTask(ReactiveImageListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The bitmap can still be null if the image has not loaded yet.
        Bitmap bitmap = ConversationSmtpLightTextItem.getItemImage(owner.item).getBitmap();

        // execute only if image isn't null
        if (bitmap != null) {
            AppLogger.getLogger().info("ConversationSmtpLightTextItem: calling setupMessageSize() for messageImage");

            // The float cast keeps the fraction: 400x200 gives 2.0, while 300x400 gives 0.75
            // instead of 0.
            owner.item.sizeView(owner.item.bubbleContainer, bitmap.getWidth() / (float) bitmap.getHeight());
        }
    }
}
