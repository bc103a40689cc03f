/*
 * Holds a message's text and an optional attached picture path, with a readable toString for both.
 * The text starts as an empty string and the picture path starts null. Neither setter checks its
 * argument.
 */
package unnamed;

public class SimpleMessageContent
    extends BaseMarker
{
    
    
    private String attachedPicturePath;
    private String messageText = "";
    
    
    public void setMessageText(String messageText)
    {
        this.messageText = messageText;
    }
    
    
    public String getMessageText()
    {
        return messageText;
    }
    
    
    public void setAttachedPicturePath(String newAttachedPicturePath)
    {
        attachedPicturePath = newAttachedPicturePath;
    }
    
    
    public String getAttachedPicturePath()
    {
        return attachedPicturePath;
    }
    
    
    @Override
    public String toString()
    {
        // Only the text is quoted, so a null path prints as a bare null.
        return "SimpleMessageContent{" +
                "messageText='" + messageText + "'" +
                ", attachedPicturePath=" + attachedPicturePath +
                "}";
    }
}
