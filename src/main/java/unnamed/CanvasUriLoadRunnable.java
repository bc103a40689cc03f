package unnamed;

import android.net.Uri;

import com.galvidex.mango.activities.CanvasCreationScreen;

public class CanvasUriLoadRunnable implements Runnable {

    final CanvasCreationScreen screen;
    final Uri uri;

    public CanvasUriLoadRunnable(CanvasCreationScreen screen, Uri uri) {
        this.screen = screen;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Loads the URI into the content fragment first, then shows the canvas without the keyboard.
        CanvasCreationScreen.getContentFragment(screen).onUriSelected(uri);
        CanvasCreationScreen.getContentFragment(screen).hideKeyboardAndComposer();
    }
}
