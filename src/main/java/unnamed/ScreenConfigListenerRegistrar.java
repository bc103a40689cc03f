/*
 * Connects keyboard events to the application's screen config. register adds one listener for
 * keyboard state and height changes to the KeyboardManager singleton and sets its
 * force-full-screen flag; unregister removes that same listener. When the soft keyboard comes up
 * or its height changes, the listener saves the new height and has the application rebuild its
 * screen config through reflection. Each register call should be paired with an unregister so the
 * listener is not left attached.
 */
package unnamed;

import com.galvidex.mango.store.preferences.MangoSettings;

public class ScreenConfigListenerRegistrar {

    private KeyboardManager.StateChangeListener listener;
    /**
     * One listener instance serves both state and height events, so unregister removes exactly
     * what register added.
     */
    private ScreenConfigListener defaultListener = new ScreenConfigListener();

    public void register() {
        register(false);
    }

    public void register(boolean forceFullScreen) {
        KeyboardManager keyboardManager = KeyboardManager.getInstance();
        // The flag is set on every call, so register() and unregister() without arguments both
        // reset it to false.
        keyboardManager.setForceFullScreen(forceFullScreen);
        keyboardManager.addStateListener(defaultListener);
        keyboardManager.addHeightListener(defaultListener);
        if (listener != null) {
            keyboardManager.addStateListener(listener);
        }
    }

    public void unregister() {
        unregister(false);
    }

    public void unregister(boolean forceFullScreen) {
        KeyboardManager keyboardManager = KeyboardManager.getInstance();
        keyboardManager.setForceFullScreen(forceFullScreen);
        keyboardManager.removeStateListener(defaultListener);
        keyboardManager.removeHeightListener(defaultListener);
        if (listener != null) {
            keyboardManager.removeStateListener(listener);
        }
    }

    static class ScreenConfigListener implements KeyboardManager.StateChangeListener, KeyboardManager.HeightChangeListener {

        private ScreenConfigListener() {
        }

        @Override
        public void onStateChanged(KeyboardManager.KeyboardState state, boolean screenResized) {
            // Only SOFT_KEYBOARD_UP triggers an update; every other state is ignored, and
            // screenResized is not consulted.
            switch (state) {
                case SOFT_KEYBOARD_UP:
                    applyScreenConfig();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHeightChanged() {
            applyScreenConfig();
        }

        // Stores the current keyboard height and rebuilds the screen config when the height changed
        // or the current config is only a placeholder; the application is reached through reflection
        private void applyScreenConfig() {
            try {
                // MangoApplication is looked up by class name on each call; a missing class or
                // method ends as a reflection exception, rethrown below.
                Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                        .invoke(null, null);
                ScreenConfig screenConfig = (ScreenConfig) Class.forName("com.galvidex.mango.app.MangoApplication")
                        .getMethod("getScreenConfig", null).invoke(application, null);
                int currentKeyboardHeight = KeyboardManager.getInstance().getKeyboardHeight();
                int previousKeyboardHeight = MangoSettings.ToolsSettings.getKeyboardHeight();
                // Example: a stored height of 600 and a current height of 650 rebuild the config
                // with 650. Equal heights skip the rebuild unless the config is only a
                // placeholder.
                if (screenConfig.placeholder || previousKeyboardHeight != currentKeyboardHeight) {
                    // The height is saved before the rebuild, so the next event compares against
                    // it even if initialization throws.
                    MangoSettings.ToolsSettings.setKeyboardHeight(currentKeyboardHeight);
                    Object currentApplication = Class.forName("com.galvidex.mango.app.MangoApplication")
                            .getMethod("getInstance", null).invoke(null, null);
                    Object[] args = {currentKeyboardHeight};
                    Class.forName("com.galvidex.mango.app.MangoApplication")
                            .getMethod("initializeScreenConfig", int.class).invoke(currentApplication, args);
                }
            } catch (Throwable thrown) {
                // Every reflection failure, including InvocationTargetException wrapping an error
                // from the invoked method, propagates unchecked.
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown unchanged;
            // the RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }
}
