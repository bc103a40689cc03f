/*
 * Comparator that casts both arguments to PhoneBookAddress, so passing any other type throws
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders contact addresses by contact id first, then by E.164 address.
 */
class SortOrderComparator
        implements Comparator
    {
        final ContactSyncTask sorter;
        
        SortOrderComparator( ContactSyncTask sorter )
        {
            this.sorter = sorter;
        }
        
        @Override
        public int compare( Object o1, Object o2 ) {
            return compareItems((PhoneBookAddress)o1, (PhoneBookAddress)o2);
        }

        public int compareItems( PhoneBookAddress o1, PhoneBookAddress o2) {
            // signum reduces the id difference to -1, 0 or 1, so ids 7 and 3 give 1; equal ids
            // fall back to a lexicographic comparison of the E.164 strings.
            int result = (int)Math.signum(o1.getContactId() - o2.getContactId());
            if (result == 0) {
                result = o1.getAddressE164().compareTo(o2.getAddressE164());
            }
            return result;
        }
    }
