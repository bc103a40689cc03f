package unnamed;

import java.util.HashMap;

public final class ResourceCatalogs {

    private static ResourceCatalogs instance;
    private final HashMap<ResourceCategory, ResourceRegistry> catalogs;

    private ResourceCatalogs() {
        this.catalogs = new HashMap<ResourceCategory, ResourceRegistry>();
        
        //add resource catalogs
        this.catalogs.put(ResourceCategory.FREE_STYLE, new FancyTextResources());
        this.catalogs.put(ResourceCategory.JUKE_VOX, new WackyTalkyEffectIcons());
        this.catalogs.put(ResourceCategory.EMOJIS, new EmojiResourceRegistry());
    }  

    /**
     * Lazy creation under the class lock, so concurrent first calls still build only one instance.
     */
    public static synchronized ResourceCatalogs getInstance() {
        if(instance == null) instance= new ResourceCatalogs();
        return instance;
    }

    /**
     * retrieves the associated resource for the specified resourceId from the specified category
     * 
     * @param category : resource category, see the ResourceCategory enum
     * @param resourceId : resourceId, see the registered routes for the available options
     * @return the resource registered under resourceId in that category
     */
    public Resource getResource(ResourceCategory category, String resourceId) {
        // A category absent from catalogs throws NullPointerException here. The cast assumes every
        // registered route value is a Resource.
        Resource result= catalogs.get(category).getRoutes().get(resourceId);
        Preconditions.require(DebugFlags.enabled && result != null, "Cannot find resource for id: " + resourceId + ", cat: " + category);

        return result;
    }

    public enum ResourceCategory {
        FREE_STYLE, JUKE_VOX, EMOJIS
    }
}
