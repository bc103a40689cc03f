/*
 * Base class holding a map from URI strings to resources; its constructor calls registerRoutes, so
 * subclasses fill the map before their own fields are initialized.
 */
package unnamed;

import java.util.HashMap;

public abstract class ResourceRegistry {

    private final HashMap<String, Resource> routes;

    ResourceRegistry() {
        this.routes = new HashMap<>();
        registerRoutes();
    }

    protected abstract void registerRoutes();

    protected void addRoute(String uri, Resource res) {
        routes.put(uri, res);
    }

    HashMap<String, Resource> getRoutes() {
        return routes;
    }
}
