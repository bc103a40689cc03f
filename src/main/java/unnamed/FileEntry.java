/*
 * Pairs a cache file with a size and keeps neither field changeable; the CacheDirectory argument
 * is not stored.
 */
package unnamed;

import java.io.File;

final class FileEntry {
	final File file;

	final long size;

	public FileEntry(CacheDirectory cacheDirectory, File file, long size) {
		this.file = file;
		this.size = size;
	}
}
