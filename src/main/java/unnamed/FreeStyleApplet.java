/*
 * Media source wrapping the FreeStyleTheme it was built with; its content type is always
 * FREE_STYLE_THEME.
 */
package unnamed;

public class FreeStyleApplet extends MediaTypeSource 
{
   private FreeStyleTheme theme;

   public FreeStyleApplet( FreeStyleTheme theme ) 
   {
      this.theme = theme;
   }

   public FreeStyleTheme getTheme() 
   {
      return theme;
   }

   @Override
   public ContentType getMediaType() 
   {
      return ContentType.FREE_STYLE_THEME;
   }
}
