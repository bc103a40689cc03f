/*
 * Error report of type WEBSERVICE that adds an operation name and an error code to the base
 * report's JSON; readFields copies both back from JSON.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an error in the WebServices phase.<br />
 * This contains basic information about the operation type and the error code.
 *
 */
public class WebServiceResponse extends ErrorReport
{
   private String operation;
   /**
    * -1 marks an unset code and is what toJson writes when setErrorCode was never called.
    */
   private int errorCode = -1;
   
   WebServiceResponse(String errorMesage, String stackTrace, String operatingSystem, String clientId, String phone, String os)
   {
      super( errorMesage, stackTrace, operatingSystem, clientId, phone, os );
   }
   
   WebServiceResponse(String errorMesage, String stackTrace, String operatingSystem, String clientId, String phone, String os, long id)
   {
      super( errorMesage, stackTrace, operatingSystem, clientId, phone, os, id );
   }
   
   @Override
   public ErrorType getType()
   {
      return ErrorType.WEBSERVICE;
   }
   
   @Override
   public JSONObject toJson()
   {
      JSONObject json = super.toJson();
      
      try
      {
         // With org.json, putting a null operation removes the key, so the output then has no
         // operation entry.
         json.put( "operation", operation );
         json.put ( "errorCode", errorCode );
      }
      catch( JSONException e )
      {
         // On failure the JSON is returned with whatever was added before the exception.
         AppLogger.getInstance().log( Level.SEVERE, e );
      }
      
      return json;
   }

   public int getErrorCode()
   {
      return errorCode;
   }

   public void setErrorCode( int i )
   {
      errorCode = i;
   }
   
   public String getOperation()
   {
      return operation;
   }

   public void setOperation( String operation )
   {
      this.operation = operation;
   }
   
   static void readFields( WebServiceResponse wr, JSONObject jo )
   {
      // optInt gives 0 and optString gives an empty string for missing keys, so JSON without
      // errorCode sets 0, not the -1 default.
      wr.setErrorCode( jo.optInt( "errorCode" ) );
      wr.setOperation( jo.optString( "operation" ) );
   }

}
