/*
 * Image and video messages over RichMessageContent share their payload handling here: all three
 * payload getters return the same content object, and the reported version depends on whether a
 * caption is present.
 */
package unnamed;

import android.text.TextUtils;

import com.galvidex.mango.store.preferences.MangoSettings;

/**
 * base class for image/video and caption
 *
 */
public abstract class ComboRichMessage extends RichMessageBase
{
    public ComboRichMessage(long mangoId, RichMessageContent info, ContactIdentifier identifier)
    {
        super(mangoId, info, identifier);
    }

    public RichMessageContent getContent()
    {
        return (RichMessageContent) super.getRichPayload();
    }
    
    @Override
    public MangoContent getRichPayload()
    {
        return getContent();
    }
    
    @Override
    public BaseMarker getMessagePayload()
    {
        return getContent();
    }
    
    
    @Override
    protected int getVersion()
    {
        // The force-unsupported tool setting takes precedence and reports version 3.
        if (MangoSettings.ToolsSettings.getForceUnsupportedMessage())
        {
            return 3;
        }
        
        Checks.require(DebugFlags.enabled && super.getVersion() == 2, 
                "content version has changed from music and image/video combo. Update logic");
        
        // A non-empty content description counts as a caption and gives version 2; without one the
        // version is 1.
        return hasCaption() ? 2 : 1;
    }
    
    private boolean hasCaption()
    {
        return !TextUtils.isEmpty(getContent().getContentInfo().getDescription());
    }
}
