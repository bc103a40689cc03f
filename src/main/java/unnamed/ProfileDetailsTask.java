/*
 * AddContactsTask for the profile details screen: when it finishes, it shows the added toast and
 * then marks the screen's result as set.
 */
package unnamed;

import com.galvidex.mango.activities.MangoProfileDetailsScreen;

public class ProfileDetailsTask extends AddContactsTask {

    final MangoProfileDetailsScreen screen;

    public ProfileDetailsTask(MangoProfileDetailsScreen screen, boolean largeBollBlocked) {
        super(largeBollBlocked);
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(Boolean results) {
        showAddedToast(results);
    }

    @Override
    protected void showAddedToast(Boolean results) {
        super.showAddedToast(results);

        // Runs after the parent's toast, whatever the result value.
        MangoProfileDetailsScreen.setResultSet(screen, true);
    }
}
