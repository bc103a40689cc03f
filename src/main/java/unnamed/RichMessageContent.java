/*
 * Base content for messages described by an AppletInfo: the media type and the content info are
 * the same stored object. Serialization uses the superclass JSON unless a tool setting overrides
 * it.
 */
package unnamed;

import com.galvidex.mango.store.preferences.MangoSettings;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RichMessageContent extends MangoContent
{
    @Override
    public MediaTypeSource getMediaType()
    {
        return getContentInfo();
    }
    
    public RichMessageContent(AppletInfo info)
    {
        super(info);
    }
    
    public AppletInfo getContentInfo()
    {
        return (AppletInfo) super.getMediaType();
    }
    
    @Override
    public String toJsonString()
    {
        // With the force-unsupported tool setting on, a fixed JSON object with four entries
        // replaces the real content. If building that object throws, the superclass JSON is
        // returned instead.
        if (MangoSettings.ToolsSettings.getForceUnsupportedMessage())
        {
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("url", "http://www.google.com");
                obj.put("Text on the button", "Upgrade Now!");
                obj.put("pop-up body", "there's a new app in the store");
                obj.put("pop-up title", "Upgrade");
                return obj.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return super.toJsonString();
    }
}
