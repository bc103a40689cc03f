package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses responses into appropriate action.
 */
public final class ResponseParser
{
   /**
    * Parses a given response from the server.
    * @param response the JSON-encoded response.
    * @return an Action according to the response, or null.
    * @throws JSONException 
    */
   public static Action parseResponse( String response ) throws JSONException
   {
      // A null or empty response returns null. Malformed JSON or a missing or non-integer "type"
      // throws JSONException. Unhandled types go to Checks.require(false, ...), and if that
      // returns, null is returned.
      Action action = null;
      if ( !TextUtils.isEmpty( response ) )
      {
         JSONObject json = new JSONObject( response );
         if ( json != null )
         {        
            Action.ActionType type = Action.ActionType.fromCode ( json.getInt( "type" ) );

            switch( type )
            {
               case CONSUMED:
                  action = new ConsumedResponse( json );
                  break;
               case ANIMATED:
                  action = new AnimatedMedia ( json );
                  break;
               case INSTAGRAM:
                  action = new InstagramRelationship ( json );
                  break;
               default:
                  Checks.require ( false, "cannot create type: " + type );
            }
         }
      }

      return action;
   }
}
