/*
 * Orders File objects by name, descending and lexicographic, e.g. "b.log" before "a.log".
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class ReverseFileNameComparator implements Comparator {
    ReverseFileNameComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return ((File)second).getName().compareTo(((File)first).getName());
    }
}
