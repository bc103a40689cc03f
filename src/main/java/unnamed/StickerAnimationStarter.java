package unnamed;

import com.galvidex.coreui.view.free.style.StickerAnimationView;

/**
 * Puts a decoded sticker animation on its view and starts it; posted to the view's UI thread.
 */
public class StickerAnimationStarter implements Runnable {

    final ConversationAdapter adapter;
    final AnimatedSpan span;
    final StickerAnimationView view;

    public StickerAnimationStarter(ConversationAdapter adapter, AnimatedSpan span, StickerAnimationView view) {
        this.adapter = adapter;
        this.span = span;
        this.view = view;
    }

    @Override
    public void run() {
        view.setAnimationSpan(span);
        view.start();
    }
}
