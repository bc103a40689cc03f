package unnamed;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.List;

public final class AppletSelector
{
   /**
    * Returns the list of ContentTypes that are selected to be displayed.
    * They are selected to be shown by provisioned configuration.
    * Or if there is no provisioned configuration for them, selected to be shown by default.
    * @return the selected content types.
    */
   public static final List<ContentType> getSelectedApplets()
   {
      List<ContentType> selectedContentType = new ArrayList<ContentType>();
      
      List<ContentType> defaultContentTypes = CoreApplication.getCoreInstance().getAppletConfig().getContentTypes(); 
      // A non-empty provisioned list is returned as the same list object. A null or empty list
      // falls back to every ContentType whose isDesiredByCore is true, in declaration order.
      if ( defaultContentTypes != null && defaultContentTypes.size() > 0 )
      {
         selectedContentType = defaultContentTypes;
      }
      else
      {
         for ( ContentType type : ContentType.values() )
         {
            if ( type.isDesiredByCore() )
            {
               selectedContentType.add( type );
            }
         }
      }
      
      return selectedContentType;
   }
}
