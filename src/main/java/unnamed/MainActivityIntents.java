package unnamed;

import android.content.ComponentName;
import android.content.Intent;

// -----------------------------------------------------------------------------------------------
// Holds intent factory methods. This also wraps certain android.content.Intent
// methods.
// -----------------------------------------------------------------------------------------------
class MainActivityIntents {

    /**
     * Intent.makeMainActivity returns an ACTION_MAIN intent with CATEGORY_LAUNCHER for the
     * component.
     */
    public static Intent makeMainIntent(ComponentName componentName) {
        return Intent.makeMainActivity(componentName);
    }

}
