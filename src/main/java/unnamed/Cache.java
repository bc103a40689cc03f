package unnamed;

import android.graphics.Bitmap;

/**
 * Common contract for the memory and external stores. Each subclass throws RuntimeException for
 * the kind of value it does not hold.
 */
public abstract class Cache
{
	public enum CacheType
	{
		TYPE_ANY, TYPE_EXTERNAL, TYPE_MEMORY
	}

	public Cache()
	{
	}

	public abstract Bitmap getBitmap(String key);

	public abstract byte[] getBytes(String key);

	public abstract boolean contains(String key);

	public abstract void clear();

	/**
	 * Despite its name, key is the Bitmap being stored; cacheKey is the lookup key.
	 */
	public abstract void putBitmap(Bitmap key, String cacheKey);

	public abstract void remove(String key);

	/**
	 * Puts the key and data in the cache.
	 * 
	 * @param key
	 *            Data stored in cache.
	 * @param cacheKey
	 *            Key used to retrieve item from cache.
	 */
	public abstract void putBytes(byte[] key, String cacheKey);
}
