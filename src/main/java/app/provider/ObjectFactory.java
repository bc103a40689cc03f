/*
 * Supplies the app's ConnectionManager as a new ClientInfoProvider each time create is called.
 */
package app.provider;

import unnamed.ClientInfoProvider;
import unnamed.ConnectionManager;

public class ObjectFactory {

    public static ConnectionManager create() {
        return new ClientInfoProvider();
    }

}
