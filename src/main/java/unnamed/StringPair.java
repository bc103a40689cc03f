/*
 * Holds a key and a value string; only the value has a getter.
 */
package unnamed;

public class StringPair
{
    
    
    private String key;
    private String value;
    
    
    public StringPair(String k, String v)
    {
        this.key = k;
        this.value = v;
    }
    
    
    public String getValue()
    {
        return value;
    }
}
