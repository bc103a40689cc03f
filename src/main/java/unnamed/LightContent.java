/*
 * Light-message content wrapping a ThemeItem, which serves as both media type and light info;
 * isLight always returns true.
 */
package unnamed;

public class LightContent extends MangoContent
{
    public LightContent(ThemeItem info)
    {
        super(info);
    }
    
    @Override
    public MediaTypeSource getMediaType()
    {
        return getLightInfo();
    }

    public ThemeItem getLightInfo()
    {
        return (ThemeItem) super.getMediaType();
    }
    
    @Override
    public boolean isLight()
    {
        return true;
    }
}
