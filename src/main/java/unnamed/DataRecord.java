/*
 * Mutable holder for a primary name, a secondary name and a timestamp. The fields start as null
 * and zero until their setters are called.
 */
package unnamed;

public class DataRecord {

    private String primaryName;

    private String secondaryName;

    private long timestamp;

    public String getPrimaryName() {
        return primaryName;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
