/*
 * Media content of type MANGO_VIDEO that adds a video width, height and streamable flag to the
 * applet data held by AppletInfo. The two full constructors pass their other arguments to two
 * different AppletInfo constructors. One takes a file location and app type; the other takes a URL
 * with image, title, description and footer texts. Both then set the same three fields. The
 * no-argument constructor leaves width and height 0 and streamable false until the setters run.
 */
package unnamed;

public class MangoVideoContent
    extends AppletInfo
{
    
    
    private int height;
    private int width;
    private boolean streamable;
    
    
    /**
     * appletWidth and appletHeight go to the parent and are separate from width and height, which
     * are stored here.
     */
    public MangoVideoContent(String externalApp, int appletWidth, int appletHeight, int width, int height, boolean streamable, String filelocation, String appType)
    {
        super(externalApp, appletWidth, appletHeight, filelocation, appType);
        
        this.width = width;
        this.height = height;
        this.streamable = streamable;
    }
    
    
    public MangoVideoContent(String url, int appletWidth, int appletHeight, int width, int height, boolean streamable, String imageUrl, String title, String description, String imageId, String footer, String footerTwo, String externalApp)
    {
        super(url, appletWidth, appletHeight, imageUrl, title, description, imageId, footer, footerTwo, externalApp);
        
        this.width = width;
        this.height = height;
        this.streamable = streamable;
    }
    
    
    public MangoVideoContent()
    {
        
    }
    
    
    @Override
    public ContentType getMediaType()
    {
        return ContentType.MANGO_VIDEO;
    }
    
    
    public void setHeight(int height)
    {
        this.height = height;
    }
    
    
    public int getHeight()
    {
        return height;
    }
    
    
    public void setWidth(int width)
    {
        this.width = width;
    }
    
    
    public int getWidth()
    {
        return width;
    }
    
    
    public boolean isStreamable()
    {
        return streamable;
    }
    
    
    public void setStreamable(boolean streamable)
    {
        this.streamable = streamable;
    }
}
