package unnamed;

import android.content.Intent;

/**
 * Exception carrying an Intent.
 */
public class IntentException extends Exception {

    /**
     * Private, and getIntent hands out only copies, so this intent stays unchanged.
     */
    private final Intent mIntent;

    public IntentException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /**
     * Returns a new copy of the stored Intent.
     *
     * @return copy of the stored Intent
     */
    public Intent getIntent() {
        return new Intent(mIntent);
    }
}
