/*
 * Supplies a PuppetController through getCategory.
 */
package unnamed;

import com.galvidex.mango.activities.registration.AuthMangoPuppetActivity;

public interface PuppetCategoryProvider {
    AuthMangoPuppetActivity.PuppetController getCategory();
}
