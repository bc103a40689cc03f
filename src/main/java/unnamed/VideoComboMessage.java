/*
 * Video variant of the combo message: payload getters narrow to VideoContent, the type is
 * MANGO_VIDEO, and the payload and validity checks add video-specific conditions.
 */
package unnamed;

import android.text.TextUtils;

public class VideoComboMessage extends ComboRichMessage
{
    public VideoComboMessage(long mangoId, RichMessageContent info, ContactIdentifier identifier)
    {
        super(mangoId, info, identifier);
    }

    public VideoContent getVideoContent()
    {
        return (VideoContent) super.getContent();
    }
    
    @Override
    public RichMessageContent getContent()
    {
        return getVideoContent();
    }

    @Override
    public MangoContent getRichPayload()
    {
        return getVideoContent();
    }

    @Override
    public BaseMarker getMessagePayload()
    {
        return getVideoContent();
    }
    
    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_VIDEO;
    }
    
    @Override
    public boolean hasPayload()
    {
        final boolean hasPayload = super.hasPayload();
        // Both the preview image path and the video path must be set; if either is empty,
        // hasPayload is false.
        final boolean isComplete = !TextUtils.isEmpty(getVideoContent().getImagePath()) && !TextUtils.isEmpty(getVideoContent().getVideoPath());
        
        return hasPayload && isComplete;
    }

    @Override
    public boolean isValid()
    {
        Checks.require(DebugFlags.enabled && TextUtils.isEmpty(getVideoContent().getVideoInfo().getUrl()), "// the system url cannot be populated by the client!");
        // Any URL already present in the video info makes the message invalid, whatever the
        // superclass decides.
        return super.isValid() && TextUtils.isEmpty(getVideoContent().getVideoInfo().getUrl());
    }
}
