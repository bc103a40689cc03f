package unnamed;

/**
 * The servers a build can talk to. Each names its API host (a host name, optionally with a port);
 * the one chosen is kept in SettingsStore as api_host.
 */
public enum BuildType {
    PRODUCTION("Production", "api.messenger.example"),
    DEV("Development", "dev.messenger.example");

    private final String name;
    private final String apiHost;

    BuildType(String name, String apiHost) {
        this.name = name;
        this.apiHost = apiHost;
    }

    public String getName() {
        return name;
    }

    public String getApiHost() {
        return apiHost;
    }

    /**
     * The build type whose API host or name is the given text (ignoring case), or null for a host
     * of no build type.
     */
    public static BuildType fromString(String text) {
        for (BuildType type : values()) {
            if (type.apiHost.equalsIgnoreCase(text) || type.name.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
