/*
 * Forwards a click on an inbox item to the InboxItemView's preview-image listener, passing the
 * item's conversation id, message id, display name, address and conversation key.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.view.InboxItemView;

public class InboxItemClickListener implements View.OnClickListener {
    final InboxItemView view;

    public InboxItemClickListener(InboxItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        Assertions.check( DebugFlags.enabled && InboxItemView.getPreviewImageClickListener(this.view) != null, "listener is null!" );

        // The listener is fetched again on each call, and when it is null the click does nothing.
        if (InboxItemView.getPreviewImageClickListener(this.view) != null) {
            InboxItemView.getPreviewImageClickListener(this.view).onPreviewImageClick(
                this.view.conversationId,
                this.view.messageId,
                this.view.displayName,
                this.view.address,
                this.view.conversationKey
            );
        }
    }
}
