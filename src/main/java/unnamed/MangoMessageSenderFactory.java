/*
 * Hands out senders for the image, video and light content types. Each sender is created on first
 * request and cached in a static field, so later calls for the same type get the same instance.
 */
package unnamed;

public class MangoMessageSenderFactory
{
    private static ImageMessageSender imageSender;
    private static VideoMessageSender videoSender;
    private static LightMessageSender lightSender;
    
    public static AbstractMangoMessageSender getSender(final ContentType contentType)
    {
        // The switch maps each content type to its own cached field; the three types never share
        // an instance.
        switch(contentType) 
        {
            case MANGO_IMAGE:
            {
                if (imageSender == null)
                {
                    imageSender = new ImageMessageSender();
                }
                return imageSender;
            }
            
            case MANGO_VIDEO:
            {
                if (videoSender == null)
                {
                    videoSender = new VideoMessageSender();
                }
                return videoSender;
            }
            
            case MANGO_LIGHT:
            {
                if (lightSender == null)
                {
                    lightSender = new LightMessageSender();
                }
                return lightSender;
            }
            
            default:
            {
                // Any other content type returns null, so callers must handle a missing sender.
                Checks.require(DebugFlags.enabled && false, "cannot create sender for type: " + contentType);
                return null;
            }
        }
    }
}
