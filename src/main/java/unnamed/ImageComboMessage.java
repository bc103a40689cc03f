/*
 * Image variant of the combo message: it narrows every payload getter to ImageContent, reports
 * MANGO_IMAGE, and adds image-specific payload and validity conditions.
 */
package unnamed;

import android.text.TextUtils;

public class ImageComboMessage extends ComboRichMessage
{
    public ImageComboMessage(long mangoId, RichMessageContent info, ContactIdentifier identifier)
    {
        super(mangoId, info, identifier);
    }

    public ImageContent getImageContent()
    {
        return (ImageContent) super.getContent();
    }
    
    @Override
    public RichMessageContent getContent()
    {
        return getImageContent();
    }

    @Override
    public MangoContent getRichPayload()
    {
        return getImageContent();
    }

    @Override
    public BaseMarker getMessagePayload()
    {
        return getImageContent();
    }
    
    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_IMAGE;
    }

    @Override
    public boolean hasPayload()
    {
        final boolean hasPayload = super.hasPayload();
        // A payload counts only once the image path is set; an empty path makes hasPayload false
        // even when the superclass returns true.
        final boolean isComplete = !TextUtils.isEmpty(getImageContent().getImagePath());
        
        return hasPayload && isComplete;
    }

    @Override
    public boolean isValid()
    {
        Checks.require(DebugFlags.enabled && TextUtils.isEmpty(getImageContent().getImageInfo().getUrl()), "// the system url cannot be populated by the client!");
        // The message stays valid only while the image info URL is empty; any URL set on it makes
        // isValid false.
        return super.isValid() && TextUtils.isEmpty(getImageContent().getImageInfo().getUrl());
    }
}
