package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Work unit that looks up each address key's conversation thread, stores the trimmed name value as
 * that thread's contact name, and returns the ids of threads whose name was stored.
 */
final class IdResolverJob implements AsyncOperations.WorkUnit
{
   final Map entries;
   final ConversationDatabase store;
   
   IdResolverJob( Map entries, ConversationDatabase store )
   {
      this.entries = entries;
      this.store = store;
   }

   @Override
   public Object execute()
   {
      return resolveIds();
   }

   public List<Long> resolveIds()
   {
      List<Long> threadIds = new ArrayList<Long> ();
      for ( Object en : entries.entrySet() )
      {
         Map.Entry<String, String> e = ( Map.Entry<String, String> ) en;
         long threadId = store.getThreadIdByAddress ( e.getKey() );
         String addressName = e.getValue();
         // A null name stays null and a whitespace-only name becomes empty; the isEmpty check
         // below skips both.
         if ( addressName != null ) addressName = addressName.trim();
         if ( threadId != ConversationDatabase.NOT_FOUND_ID )
         {
            // Two addresses in the same thread can add that thread id twice.
            if ( !TextUtils.isEmpty ( addressName ) && store.setThreadContactName ( threadId, addressName ) )
               threadIds.add ( threadId );
         }
      }
      return threadIds;
   }

}
