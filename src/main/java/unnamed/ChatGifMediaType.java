/*
 * Media type source for GIF chat content, with optional text that stays null after the no-argument
 * constructor.
 */
package unnamed;

public class ChatGifMediaType extends MediaTypeSource
{
    private String text;

    public ChatGifMediaType()
    {
    }

    public ChatGifMediaType(String text)
    {
        this.text = text;
    }

    @Override
    public ContentType getMediaType()
    {
        return ContentType.GIF_CHAT;
    }

    public String getText()
    {
        return text;
    }

}
