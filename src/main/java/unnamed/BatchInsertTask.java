/*
 * Runs as a work unit that writes each ContactName in a list to the contact database through
 * updateContactName.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

final class BatchInsertTask
        implements AsyncOperations.WorkUnit
    {
        final List items;
        
        final ContactDatabase database;
        
        final boolean replace;
        
        BatchInsertTask( List items, ContactDatabase database, boolean replace )
        {
            this.items = items;
            this.database = database;
            this.replace = replace;
        }

        @Override
        public Object call()
        {
            return insertAll();
        }

        public Boolean insertAll() {
            // Each item must be a ContactName or the cast throws. With replace set, state 3 is
            // passed for every item instead of the item's own state. An empty list writes nothing
            // and still returns true.
            Iterator it =  this.items.iterator();
            while( it.hasNext() ) {
                ContactName item =  (ContactName)it.next();
                this.database.updateContactName( item.getId(), item.getContactId(),
                    item.getFirstName(), item.getLastName(), item.getVersion(), this.replace
                    ? 3 : item.getState() );
            }
            
            return true;
        }
    }
