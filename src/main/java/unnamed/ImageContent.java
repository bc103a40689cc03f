/*
 * Image content whose media type and content info are the same stored MangoImageItem, cast from
 * the info passed to the constructor.
 */
package unnamed;

public class ImageContent extends RichMessageContent
{
    public ImageContent(MangoImageItem info)
    {
        super(info);
    }

    @Override
    public MediaTypeSource getMediaType()
    {
        return getImageInfo();
    }
    
    @Override
    public AppletInfo getContentInfo()
    {
        return getImageInfo();
    }

    public MangoImageItem getImageInfo()
    {
        return (MangoImageItem) super.getContentInfo();
    }
}
