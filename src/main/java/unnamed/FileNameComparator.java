/*
 * Orders File objects by their name alone, using String's case-sensitive lexicographic compareTo.
 * Passing anything other than File throws ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {



    @Override

    public final int compare(Object obj1, Object obj2) {

        File file1 = (File) obj1;

        File file2 = (File) obj2;

        return file1.getName().compareTo(file2.getName());

    }

    

}
