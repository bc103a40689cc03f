/*
 * Sender for MANGO_IMAGE messages that keeps the shared sender behaviour unchanged.
 */
package unnamed;

public class ImageMessageSender extends AbstractMangoMessageSender
{
    ImageMessageSender()
    {
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_IMAGE;
    }
}
