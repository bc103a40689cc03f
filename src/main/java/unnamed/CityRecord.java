/*
 * Holds one city's names, country and dialing codes and coordinates. Records sort by a
 * locale-aware comparison of the local name: compareTo casts its argument and delegates to
 * compareByName.
 */
package unnamed;

import java.text.Collator;

public class CityRecord implements Comparable {

    private String englishName, name, countryCode, phoneCode;
    private double latitude, longitude;
    
    /**
     * Throws ClassCastException when o is not a CityRecord.
     */
    public int compareTo(Object o) {
        return compareByName((CityRecord) o);
    }
    
    public CityRecord(String englishName, String name, String countryCode, String phoneCode, double latitude, double longitude) {
        this.englishName = englishName;
        this.name = name;
        this.countryCode = countryCode;
        this.phoneCode = phoneCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public String getEnglishName() {
        return englishName;
    }

    public String getName() {
        return name;
    }
    
    public String getRegion() {
        return countryCode;
    }

    public String getTimezone() {
        return phoneCode;
    }

    /** The ISO country code; getRegion returns the same. */
    public String getCountryCode() {
        return countryCode;
    }

    /** The dialing code; getTimezone returns the same. */
    public String getPhoneCode() {
        return phoneCode;
    }
    
    public int compareByName(CityRecord c) {
        // A Collator for the current default locale is fetched on every call, so ordering follows
        // whatever locale is default at comparison time, using the collator's default strength.
        Collator col = Collator.getInstance();
        return col.compare(this.getName(), c.getName());
    }
    
    /**
     * Shows the local name, not the English name.
     */
    public String toString() {
        return name;
    }

}
