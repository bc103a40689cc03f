package unnamed;

/**
 * One background restriction as stored in the background_restriction table: which request was
 * rejected (its identifier and metadata), by which restriction, and when.
 */
public class MediaRecord {
    private int identifier;
    private String restrictionName;
    private String metaData;
    private long timestamp;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getRestrictionName() {
        return restrictionName;
    }

    public void setRestrictionName(String restrictionName) {
        this.restrictionName = restrictionName;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
