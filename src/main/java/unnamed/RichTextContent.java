/*
 * Media content of type RICH_TEXT holding one text string. The text can be set only through the
 * constructor; the no-argument form leaves it null.
 */
package unnamed;

public class RichTextContent
    extends MediaTypeSource
{
    
    
    private String text;
    
    
    public RichTextContent()
    {
        
    }
    
    
    public RichTextContent(String text)
    {
        this.text = text;
    }
    
    
    public String getText()
    {
        return text;
    }
    
    
    @Override
    public ContentType getMediaType()
    {
        return ContentType.RICH_TEXT;
    }
}
