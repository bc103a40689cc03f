package unnamed;

import java.util.Comparator;

class ByIdComparator implements Comparator {
    final ContactSortedList owner;

    ByIdComparator(ContactSortedList contactSortedList) {
        this.owner = contactSortedList;
    }

    public int compare(Object obj, Object obj2) {
        return compareById((ContactName) obj, (ContactName) obj2);
    }

    public int compareById(ContactName lhs, ContactName rhs) {
        return lhs.getContactId() - rhs.getContactId();
    }
}
