/*
 * Sender for MANGO_LIGHT messages that keeps the shared sender behaviour unchanged.
 */
package unnamed;

public class LightMessageSender extends AbstractMangoMessageSender
{
    LightMessageSender()
    {
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.MANGO_LIGHT;
    }
}
