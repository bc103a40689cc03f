/*
 * Light message over LightContent: all payload getters return the same content and the type is
 * MANGO_LIGHT. The version is 1 unless the force-unsupported setting forces 3.
 */
package unnamed;

import android.text.TextUtils;

import com.galvidex.mango.store.preferences.MangoSettings;

public class LightMessage extends RichMessageBase
{
    public LightMessage(long mangoId, LightContent info, ContactIdentifier identifier)
    {
        super(mangoId, info, identifier);
    }

    public LightContent getLightContent()
    {
        return (LightContent) super.getRichPayload();
    }
    
    @Override
    public MangoContent getRichPayload()
    {
        return getLightContent();
    }
    
    @Override
    public BaseMarker getMessagePayload()
    {
        return getLightContent();
    }
    
    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_LIGHT;
    }
    
    @Override
    public boolean isValid()
    {
        // An empty theme title makes the message invalid even when the superclass accepts it.
        return super.isValid() && !TextUtils.isEmpty(getLightContent().getLightInfo().getTitle());
    }
    
    @Override
    protected int getVersion()
    {
        if (MangoSettings.ToolsSettings.getForceUnsupportedMessage())
        {
            return 3;
        }
        
        return 1;
    }
}
