package unnamed;

import java.text.Collator;

/**
 * Orders by name with the default-locale Collator; comparing to a non-Country throws
 * ClassCastException.
 */
public class Country implements Comparable {

    private String code, name, region, timezone;
    private double latitude, longitude;
    
    public int compareTo(Object o) {
        return compareByName((Country) o);
    }
    
    public Country(String code, String name, String region, String timezone, double latitude, double longitude) {
        this.code = code;
        this.name = name;
        this.region = region;
        this.timezone = timezone;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    
    public String getRegion() {
        return region;
    }

    public String getTimezone() {
        return timezone;
    }

    /** The ISO country code, which CountryManager passes in the region slot. */
    public String getCountryCode() {
        return region;
    }

    /** The dialing code, which CountryManager passes in the timezone slot. */
    public String getPhoneCode() {
        return timezone;
    }
    
    /**
     * A fresh Collator per call, so the order follows the default locale at the moment of
     * comparison.
     */
    public int compareByName(Country c) {
        Collator col = Collator.getInstance();
        return col.compare(this.getName(), c.getName());
    }
    
    public String toString() {
        return name;
    }

}
