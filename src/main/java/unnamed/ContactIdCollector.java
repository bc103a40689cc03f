/*
 * Updates conversation threads from a list of checked addresses and returns the ids of the threads
 * that changed. For each address it looks up the thread and writes the name. When a picture URL is
 * present it also writes the photo. It keeps the id if either write reports success.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class ContactIdCollector
        implements AsyncOperations.WorkUnit
    {
        final List items;
        
        final ConversationDatabase resolver;
        
        ContactIdCollector( List items, ConversationDatabase resolver )
        {
            this.items = items;
            this.resolver = resolver;
        }

        @Override
        public Object call()
        {
            return collectIds();
        }

        public List<Long> collectIds() {
            List<Long> items = new ArrayList<Long> ();
            long id = 0;
            boolean isUpdated = false;
            for( Object item : this.items) {
                AddressBookBase.CheckedPingerAddress pinger =
                    (AddressBookBase.CheckedPingerAddress)item;
                // Reset for each item so that a photo result from an earlier address cannot add
                // this address's id.
                isUpdated = false;
                id = this.resolver.getThreadIdByAddress( pinger.getAddress());
                String name = pinger.getFullName();
                String url = pinger.getPictureUrl();
                // Skips addresses with no thread and names that are blank after trimming; a thread
                // reached by two addresses can appear twice in the result.
                if( id != ConversationDatabase.NOT_FOUND_ID 
                    && !TextUtils.isEmpty( name.trim() ) ) {
                    boolean result = this.resolver.setThreadContactName( id, name );
                    if( !TextUtils.isEmpty( url )) {
                        ContactPictureMedia picture = new ContactPictureMedia( url, null );
                        isUpdated = this.resolver.setThreadPhoto( id, picture );
                    }
                    if( isUpdated || result ) {
                        items.add( id );
                    }
                }
            } 
            return items;
        }
    }
