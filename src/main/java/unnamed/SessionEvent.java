/*
 * Immutable record of one lifecycle event together with app, device and installation identifiers;
 * create stamps the current wall-clock time, and toString builds its text once and then reuses it.
 */
package unnamed;

import java.util.Map;

/**
 * POJO describing a Session's LifecycleEvent occurrence ({@link #type}), at a specific point in time
 * ({@link #timestamp}), within the context of a particular execution instance ({@link #executionId}).
 */
final class SessionEvent {

    /**
     * Constructs a new {@link SessionEvent} object with a timestamp taken from {@link System#currentTimeMillis()}.
     */
    public static final SessionEvent create(String appBundleId, String executionId, String installationId, String androidId, String osVersion,
                                            String deviceModel, String appVersionCode, String appVersionName, LifecycleEvent type,
                                            Map<String, String> details) {
        // The timestamp is read once, when create is called; the private constructor is the only
        // other path and takes it explicitly.
        return new SessionEvent(appBundleId, executionId, installationId, androidId, osVersion, deviceModel, appVersionCode, appVersionName,
                System.currentTimeMillis(), type, details);
    }

    public final String appBundleId;
    public final String executionId;
    public final String installationId;
    public final String androidId;
    public final String osVersion;
    public final String deviceModel;
    public final String appVersionCode;
    public final String appVersionName;
    public final long timestamp;
    public final LifecycleEvent type;
    /**
     * The map reference is stored as passed, with no copy, so later changes by whoever holds the
     * map show up through this field.
     */
    public final Map<String, String> details;

    private SessionEvent(String appBundleId, String executionId, String installationId, String androidId, String osVersion,
                         String deviceModel, String appVersionCode, String appVersionName, long timestamp, LifecycleEvent type,
                         Map<String, String> details) {
        this.appBundleId = appBundleId;
        this.executionId = executionId;
        this.installationId = installationId;
        this.androidId = androidId;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.timestamp = timestamp;
        this.type = type;
        this.details = details;
    }

    /**
     * Filled by the first toString call; the final fields keep it matching, but changes to the
     * details map's contents after that point do not appear in it.
     */
    private String cachedString;

    @Override
    public final String toString() {
        // The first call builds text such as [SessionEvent: appBundleId=..., timestamp=...,
        // details={...}], and later calls return the same String instance.
        if (cachedString == null) {
            cachedString = "[" + getClass().getSimpleName()
                    + ": appBundleId=" + appBundleId
                    + ", executionId=" + executionId
                    + ", installationId=" + installationId
                    + ", androidId=" + androidId
                    + ", osVersion=" + osVersion
                    + ", deviceModel=" + deviceModel
                    + ", appVersionCode=" + appVersionCode
                    + ", appVersionName=" + appVersionName
                    + ", timestamp=" + timestamp
                    + ", type=" + type
                    + ", details=" + details.toString()
                    + "]";


        }
        return cachedString;
    }
}
