/*
 * Orders ContactName objects by ascending contact id through a raw Comparator that casts both
 * arguments, so any other element type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

class ByIdComparator implements Comparator {
    final ContactSortedList owner;

    ByIdComparator(ContactSortedList owner) {
        this.owner = owner;
    }

    public int compare(Object lhs, Object rhs) {
        return compareById((ContactName) lhs, (ContactName) rhs);
    }

    public int compareById(ContactName lhs, ContactName rhs) {
        return lhs.getContactId() - rhs.getContactId();
    }
}
