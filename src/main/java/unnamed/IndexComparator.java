/*
 * Orders phone book addresses by ascending id.
 */
package unnamed;

import java.util.Comparator;

class IndexComparator implements Comparator {
    final ContactSyncTask task;

    IndexComparator(ContactSyncTask task) {
        this.task = task;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareItems((PhoneBookAddress) a, (PhoneBookAddress) b);
    }

    public int compareItems(PhoneBookAddress item1, PhoneBookAddress item2) {
        // Result is negative when item1's id is smaller, zero when equal and positive when larger;
        // e.g. ids 3 and 7 give -4.
        return item1.getId() - item2.getId();
    }
}
