/*
 * Keeps bitmaps in memory under string keys, evicting the least recently accessed entry once more
 * than limit are held. LruMap is an access-ordered LinkedHashMap that drops its eldest entry after
 * any insert that exceeds capacity. contains and getBitmap re-put hits so they count as recent.
 * Every bitmap method synchronizes on the cache, and the byte-array methods always throw.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache extends Cache
{
	private LruMap<String, Bitmap> cache;

	public MemoryCache(int limit)
	{
		this.cache = new LruMap<String, Bitmap>(limit);
	}

	@Override
	public synchronized boolean contains(String key)
	{
		if (this.cache.containsKey(key))
		{
			this.cache.put(key, this.cache.get(key));
			return true;
		}
		else
			return false;
	}

	@Override
	public synchronized Bitmap getBitmap(String key)
	{
		Bitmap b = this.cache.get(key);
		if (b != null)
			this.cache.put(key, b);
		return b;
	}

	@Override
	public synchronized void putBitmap(Bitmap value, String key)
	{
		// An existing key keeps its old bitmap. A repeated put is ignored, and because containsKey
		// does not count as an access, it does not refresh recency either.
		if (!this.cache.containsKey(key))
			this.cache.put(key, value);
	}

	@Override
	public synchronized void remove(String key)
	{
		this.cache.remove(key);
	}

	@Override
	public synchronized void clear()
	{
		this.cache.clear();
	}

	@Override
	public void putBytes(byte[] value, String key)
	{
		throw new RuntimeException("StoreMemory does not store byte[], only Bitmaps!");
	}

	@Override
	public byte[] getBytes(String key)
	{
		throw new RuntimeException("StoreMemory does not store byte[], only Bitmaps!");
	}

	class LruMap<K, V> extends LinkedHashMap<K, V>
	{
		private static final long serialVersionUID = 1L;
		private final int mCapacity;

		public LruMap(int capacity)
		{
			// The true argument selects access order, so get and put move an entry to the most
			// recent end.
			super(capacity + 1, 1.1f, true);
			mCapacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			// Example: with capacity 2, inserting a third key evicts the least recently accessed
			// one.
			return size() > mCapacity;
		}
	}
}
