/*
 * Builds an HTTPS POST to /messages/text/block that blocks or unblocks one address. The JSON body
 * carries the address, a block flag and an address type written as a lowercase name.
 * handleResponse chooses the path by whether the response has a "success" key: if it does,
 * onSuccess stores a BlockResult in message.obj; if not, onError gets the whole response.
 */
package unnamed;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockAddressRequest
    extends ApiRequest
{
    
    
    public class BlockResult
        extends AbstractRequest.ApiCallResult<BlockAddressRequest>
    {
        
        
    }
    
    
    private String address;
    private ContactIdentifier.ContactIdentifierType addressType;
    /**
     * Defaults to true, so a request blocks unless setBlocked(false) runs before buildParams.
     */
    private boolean blocked = true;

    /** true blocks the address, false unblocks it. */
    public void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
    }
    
    
    public BlockAddressRequest(String address, ContactIdentifier.ContactIdentifierType addressType)
    {
        super(1082, "/messages/text/block");
        
        this.address = address;
        this.addressType = addressType;
    }
    
    
    @Override
    protected String getScheme()
    {
        return "https";
    }
    
    
    @Override
    protected int getRetryLimit()
    {
        return 4;
    }
    
    
    @Override
    protected String getHttpMethod()
    {
        return "POST";
    }
    
    
    @Override
    protected JSONObject buildParams()
        throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put("address", address);
        // Sent as a number, 1 for blocked and 0 otherwise, not as a JSON boolean.
        jsonObject.put("block", blocked ? 1 : 0);
        // A null addressType makes this switch throw NullPointerException before any type is
        // written.
        switch (addressType)
        {
            default:
                Checks.require(DebugFlags.enabled && false, "unhandled address type: " + addressType);
                break;
            
            case USERNAME:
                jsonObject.put("addressType", "username");
                break;
            
            case USER_ID:
                jsonObject.put("addressType", "userId");
                break;
            
            case PHONE:
                jsonObject.put("addressType", "phone");
                break;
        }
        
        return jsonObject;
    }
    
    
    @Override
    protected void handleResponse(JSONObject responseObject, Message message)
        throws JSONException
    {
        if (responseObject.has("success"))
        {
            // Only the presence of "success" matters; the response body is not passed on, and
            // BlockResult carries no data.
            onSuccess((JSONObject) null, message);
        }
        else
        {
            onError(responseObject, message);
        }
    }
    
    
    @Override
    protected void onSuccess(JSONObject responseObject, Message message)
    {
        message.obj = new BlockResult();
    }
}
