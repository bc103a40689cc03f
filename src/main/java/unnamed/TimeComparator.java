package unnamed;

import java.util.Comparator;

/**
 * Comparator that orders the elements from oldest to newest, based
 * on their last modified date.
 */
final class TimeComparator implements Comparator<FileEntry> {

	TimeComparator(CacheDirectory cache) {
	}
	
	@Override
	public int compare(FileEntry o1, FileEntry o2) {
		// Compares longs directly; subtracting and casting to int could overflow and flip the
		// order.
		long t1 = o1.file.lastModified(), t2 = o2.file.lastModified();
		return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
	}			
	
}
