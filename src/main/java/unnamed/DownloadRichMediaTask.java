/*
 * Download task for a RichMediaMessage that, once the download finishes, saves the object's local
 * location through ConversationDatabase.updateMediaObject under its messageId and, on success,
 * posts event 4007. The two ids come from the setters or from JSON. toJson writes them under the
 * same keys the JSON constructor reads, so a task can be rebuilt from its own output.
 */
package unnamed;

import android.os.Message;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the local location of a downloaded rich media object in the database.
 */
public final class DownloadRichMediaTask extends DownloadMediaObjectRunnable
{
   private long messageId;
   private long conversationId;
   
   public DownloadRichMediaTask( RichMediaMessage picture )
   {
      super( picture );
   }

   /**
    * getLong throws JSONException when either id key is missing.
    */
   public DownloadRichMediaTask( JSONObject jsonObject ) throws JSONException
   {
      super( jsonObject );
      
      conversationId = jsonObject.getLong( "conversationId" );
      messageId = jsonObject.getLong( "messageId" );
   }
   
   public void setMessageId( long messageId )
   {
      this.messageId = messageId;
   }
   
   public void setConversationId( long id )
   {
     this.conversationId = id;
   }
   
   
   /**
    * Downloads nothing itself: it returns the base class's media object cast to RichMediaMessage.
    */
   protected RichMediaMessage downloadFile ()
   {
      return (RichMediaMessage) super.getMediaObject();
   }

   
   @Override
   protected JSONObject toJson() throws JSONException
   {
      JSONObject json = super.toJson();
      
      json.put( "messageId", messageId );
      json.put( "conversationId", conversationId );
      
      return json;
   }
   
   @Override
   protected MediaObject getMediaObject() 
   { 
      return downloadFile (); 
   }


   @Override
   protected void onDownloadComplete()
   {
      Checks.verify( DebugFlags.enabled && messageId >= 0, "call set messageId first!" );
      Checks.verify( DebugFlags.enabled && conversationId >= 0, "call set messageId first!" );
      
      AppLogger.getInstance().log( Level.INFO, "DownloadRichMediaObjectRunnable: Saving local url to Database" );
      ConversationDatabase db = null;
      try
      {
         db = ConversationDatabase.getInstance().get();
         // The message carries the media type code in arg1 and the object, conversationId and
         // messageId in obj.
         if ( db.updateMediaObject( messageId, downloadFile() ) )
         {
        	 Message msg = new Message ();
        	 msg.what = 4007;
        	 msg.arg1 = downloadFile().getType().getTypeCode();
        	 msg.obj = new Object[] { downloadFile(), conversationId, messageId };
        	 EventBus.getInstance().post( msg );
         }
         
      }
      finally
      {
         // Closing in finally releases the database even when the update throws.
         IoUtils.DbUtils.close( db );
      }
       
   }
}
