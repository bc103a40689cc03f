/*
 * Base for payloads that serialize as an object with a networkType string and a nested networkInfo
 * object. Subclasses supply both values, and toJson assembles them; fillJson is a separate hook
 * that toJson does not call.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkInfoPayload {
    
    protected final String networkTypeKey = "networkType";
    protected final String networkInfoKey = "networkInfo";
    
    public abstract String getNetworkType();
    
    public abstract JsonSerializable getNetworkInfo();
    
    public abstract void fillJson(JSONObject json);
    
    public JSONObject toJson() throws JSONException {
        
        JSONObject out = new JSONObject();
        
        out.put(networkTypeKey, getNetworkType());
        // getNetworkInfo must return a non-null value, or toJson throws a NullPointerException.
        out.put(networkInfoKey, getNetworkInfo().toJson());
        
        return out;
        
    }
    
}
