package unnamed;

import java.util.Map;

/**
 * Map backed by a sorted array of key hashes and a parallel array of keys and values,
 * without the standard Java container API interoperability.
 */
public class SimpleArrayMap<K, V> {

	/* This is the cache of reuseable arrays we keep for the map. */
	static Object[] pool8;
	/* The number of currently cached empty array of size 8. */
	static int poolSize8;
	/* This is the cache of reuseable arrays we keep for the map.
	 */
	static Object[] pool4;
	/* The number of currently cached empty arrays of size 4. */
	static int poolSize4;

	/* Container for our current data.
	 * Entry "i" is the hash of the key of item "i" */
	int[] hashes;
	/* Container for the current data. 
	 * Entry "i*2" is the key for item "i", 
	 * entry "(i*2)+1" is the value for item "i". */
	Object[] keyValues;

	/* The number of items currently in the map.
	 */
	int size;

	/*
	 * Create a map with no capacity.
	 */
	public SimpleArrayMap() {

		// Empty shared arrays mean zero capacity. The first put grows to 4 slots, and freeArrays
		// leaves these arrays alone because their length is neither 4 nor 8.
		hashes = ArrayUtils.EMPTY_INTS;
		keyValues = ArrayUtils.EMPTY_OBJECTS;
		size = 0;
	}

	/*
	 * Utility method to get the index of a key matching the key and hash.
	 * This method finds an item with the same hashcode 
	 * and checks the keys of both items for equality
	 */
	int indexOfKeyHash(Object key, int hashToMatch) {

		// hashes stays sorted ascending over its first size entries, so equal hashes form one
		// contiguous run. put reads a negative result as ~insertionIndex, so -1 on an empty map
		// means insert at 0. Example: with hashes [3,5,5,7], an unmatched key hashing to 5 gives
		// ~3, and put inserts it after the existing 5s.
		int numElements = size;
		if(numElements == 0) return -1;

		//we do a binary search for the index of the given hash
		final int hashIndex = ArrayUtils.binarySearch(hashes, numElements, hashToMatch);

		//if the hash wasn't found, the key isn't in the map either
		if(hashIndex < 0) return hashIndex;

		//if both the hash and key items do match then return the hashIndex
		if(key.equals(keyValues[hashIndex << 1])) return hashIndex;

		//iterate in the right direction to find if there's a match for the same hash
		int curIndex;
		// Several keys may share hashToMatch, so the run is scanned on both sides of where the
		// binary search landed.
		for(curIndex = hashIndex + 1; curIndex < numElements && hashes[curIndex] == hashToMatch; curIndex++) {

			if(key.equals(keyValues[curIndex << 1])) return curIndex;
		}

		//iterate in the left direction to find if there's a match for the same hash
		for(int leftIndex = hashIndex - 1; leftIndex >= 0 && hashes[leftIndex] == hashToMatch; leftIndex--) {

			if(key.equals(keyValues[leftIndex << 1])) return leftIndex;
		}

		//not found: return the complement of the index after the last item with this hash
		return ~curIndex;
	}

	/*
	 * Utility method to get the index of the null key
	 */
	int indexOfNull() {

		// Null keys are stored with hash 0, which they share with any non-null key whose
		// hashCode() is 0. The run is searched for a key that is actually null.
		int numElements = size;
		if(numElements == 0) return -1;

		//we do a binary search for the index of the zero hash
		final int hashIndex = ArrayUtils.binarySearch(hashes, numElements, 0);

		//if the zero hash wasn't found, the null key isn't in the map either
		if(hashIndex < 0) return hashIndex;

		//if both the hash and key items do match then return the hashIndex
		if(null == keyValues[hashIndex << 1]) return hashIndex;

		//iterate in the right direction to find if there's a match for the same hash
		int curIndex;
		for(curIndex = hashIndex + 1; curIndex < numElements && hashes[curIndex] == 0; curIndex++) {

			if(null == keyValues[curIndex << 1]) return curIndex;
		}

		//iterate in the left direction to find if there's a match for the same hash
		for(int leftIndex = hashIndex - 1; leftIndex >= 0 && hashes[leftIndex] == 0; leftIndex--) {

			if(null == keyValues[leftIndex << 1]) return leftIndex;
		}

		//not found: return the complement of the index after the last item with the zero hash
		return ~curIndex;
	}

	/**
	 * Only capacities 4 and 8 are pooled. Each pool is a linked list of keyValues arrays: slot 0
	 * links to the next cached array and slot 1 holds its hashes array. Both pools are shared by
	 * all instances and only touched while holding the ArrayMapLock.class monitor.
	 */
	@SuppressWarnings("unchecked")
	private void allocArrays(final int newSize) {

		//array of 8
		if(newSize == 8) {
			//reuse a cached array if there is one
			synchronized (ArrayMapLock.class) {
				if(pool8 != null) {
					keyValues = (Object[]) pool8;
					//pop the cached array off the pool
					pool8 = (Object[]) keyValues[0];
					hashes = (int[]) keyValues[1];

					//clean out the array
					keyValues[0] = keyValues[1] = null;

					// freeArrays already nulled slot 2 and up, so clearing the two link slots
					// leaves the reused arrays empty.
					poolSize8--;
					return;
				}
			}
			//array of 4
		} else if(newSize == 4) {
			//reuse a cached array if there is one
			synchronized (ArrayMapLock.class) {
				if(pool4 != null) {
					keyValues = (Object[]) pool4;
					//pop the cached array off the pool
					pool4 = (Object[]) keyValues[0];
					hashes = (int[]) keyValues[1];

					//clean out the array
					keyValues[0] = keyValues[1] = null;

					poolSize4--;
					return;
				}
			}
		}

		//otherwise allocate new arrays
		hashes = new int[newSize];
		// Keys and values are interleaved, so keyValues is twice the length of hashes.
		keyValues = new Object[newSize << 1];
	}

	/**
	 * The caller must not touch either array after this call, since a pooled array may be handed
	 * to another map. Arrays of any other length are dropped, and each pool holds at most 10
	 * arrays.
	 */
	private static void freeArrays(final int[] hashes, final Object[] keyValues, final int size) {

		//cache arrays of size 8
		if(hashes.length == 8) {
			synchronized (ArrayMapLock.class) {
				if(poolSize8 < 10) {
					keyValues[0] = pool8;
					keyValues[1] = hashes;

					// Slots 0 and 1 now hold the pool links. Only occupied slots need nulling,
					// because slots past 2*size are already null.
					for(int j = (size << 1) - 1; j >= 2; j--) {
						keyValues[j] = null;
					}

					pool8 = keyValues;
					poolSize8++;
				}
			}
			//cache arrays of size 4
		} else if(hashes.length == 4) {
			synchronized (ArrayMapLock.class) {
				if(poolSize4 < 10) {
					keyValues[0] = pool4;
					keyValues[1] = hashes;

					for(int j = (size << 1) - 1; j >= 2; j--) {
						keyValues[j] = null;
					}

					pool4 = keyValues;
					poolSize4++;
				}
			}
		}
	}

	/*
	 * Make the map completely empty, no remembered size or capacity.
	 */
	public void clear() {
		//If there is at least one element
		if(size != 0) {
			//free all of the arrays
			freeArrays(hashes, keyValues, size);
			// The old arrays may now sit in a pool, so the map must drop its references to them.
			hashes = ArrayUtils.EMPTY_INTS;
			keyValues = ArrayUtils.EMPTY_OBJECTS;
			size = 0;
		}
	}

	/*
	 * Make sure that the map has enough capacity to store "minimumCapacity" items.
	 * @param minimumCapacity
	 * the number of elements we want to fit in that way the map does not waste any reallocation.
	 */
	public void ensureCapacity(final int minimumCapacity) {
		//store the past arrays
		if(hashes.length < minimumCapacity) {
			// Content is copied before the old arrays are freed, because freeArrays overwrites
			// their first two slots and nulls the rest.
			final int[] oldHashes = hashes;
			final Object[] oldKeyValues = keyValues;
			//alloc the arrays for the new capacity
			allocArrays(minimumCapacity);

			//copy the old content
			if(size > 0) {
				System.arraycopy(oldHashes, 0, hashes, 0, size);
				System.arraycopy(oldKeyValues, 0, keyValues, 0, size << 1);
			}

			//recycle them into the cache.
			freeArrays(oldHashes, oldKeyValues, size);
		}
	}

	/*
	 * Check whether a key exists in the map.
	 * 
	 * @param key
	 * The key to search for.
	 * 
	 * @return 
	 * Returns true if the key exists, else false.
	 */
	public boolean containsKey(final Object key) {

		return indexOf(key) >= 0;
	}

	/*
	 * Returns the index of a key in the set.
	 * 
	 * @param key The key for which we are trying to find a match. null allowed
	 * 
	 * @return
	 * Returns an index >= 0 of the key if found, or a negative value if not found
	 */
	public int indexOf(final Object key) {
		//if a possible null is allowed in our map then handle the case where we search for key null
		return key == null ? indexOfNull() : indexOfKeyHash(key, key.hashCode());
	}

	int indexOfValue(Object value) {
		// This is a linear scan over the value slots (odd indexes). A slot index is halved to give
		// the item index, e.g. slot 5 is item 2. The first match wins.
		final int valuesCount = size * 2;
		final Object[] keyValues = this.keyValues;

		if(value == null) {
			for(int i = 1; i < valuesCount; i += 2) {
				if(keyValues[i] == null) {
					return i >> 1;
				}
			}
		} else {
			for(int i = 1; i < valuesCount; i += 2) {
				if(value.equals(keyValues[i])) {
					return i >> 1;
				}
			}
		}
		return -1;
	}

	/*
	 * Check whether a value exists in the map.
	 *
	 * @param value
	 * The value to search for.
	 * 
	 * @return
	 * Returns true if value exists, else false.
	 */
	public boolean containsValue(Object value) {
		return indexOfValue(value) >= 0;
	}

	/*
	 * Retrieve a value from the map.
	 *
	 * @param key
	 * The key of the data we are looking for.
	 * 
	 * @return
	 * Returns the value, or null if there was no such key
	 */
	public V get(Object key) {
		final int index = indexOf(key);
		// A null result means either no such key or a key mapped to null; containsKey tells them
		// apart.
		return index >= 0 ? (V) keyValues[(index << 1) + 1] : null;
	}

	/*
	 * Return the key at the given index in the map.
	 * 
	 * @param index
	 * The desired index, must be between 0 and {@link #size()}-1.
	 * 
	 * @return
	 * Returns the key stored at the given index.
	 */
	public K keyAt(int index) {
		// Callers must keep index below size. Indexes from size up to capacity-1 read an empty
		// slot and return null instead of throwing.
		return (K) keyValues[index << 1];
	}

	/*
	 * Return the value at the given index in the map.
	 * 
	 * @param index
	 * The desired index, must be between 0 and {@link #size()}-1.
	 * 
	 * @return
	 * Returns the value stored at the given index.
	 */
	public V valueAt(int index) {
		return (V) keyValues[(index << 1) + 1];
	}

	/*
	 * Set the value at a given index in the map.
	 * @param index
	 * The desired index, must be between 0 and {@link #size()}-1.
	 * @return
	 * The previous value at the given index.
	 */
	public V setValueAt(int index, V value) {
		// This is the value slot for the item, e.g. index 3 becomes slot 7.
		index = (index << 1) + 1;
		Object oldValue = keyValues[index];
		keyValues[index] = value;
		return (V) oldValue;
	}

	/*
	 * Return true if there is no element in the map, false otherwise.
	 * 
	 * @return
	 * Return true is the map is empty.
	 */
	public boolean isEmpty() {
		return size <= 0;
	}

	/*
	 * Add a new value to the array map.
	 * @param key
	 * The key under which to store the value.
	 * If this key already exists in the array, its value will be replaced.
	 * @param value The value to store for the given key.
	 * 
	 * @return
	 * Returns the old value that was stored for the given key, or null if there
	 * was no such key.
	 */
	public V put(K key, V value) {
		int hash;
		int index;
		if(key == null) {
			hash = 0;
			index = indexOfNull();
		} else {
			hash = key.hashCode();
			index = indexOfKeyHash(key, hash);
		}
		if(index >= 0) {
			index = (index << 1) + 1;
			final V old = (V) keyValues[index];
			keyValues[index] = value;
			return old;
		}

		index = ~index;
		if(size >= hashes.length) {
			// Fewer than 4 items grows to 4, and 4 to 7 items grows to 8. From 8 on, capacity
			// grows by half, e.g. 8 to 12 and 12 to 18. This only runs when the arrays are full,
			// so copying their whole length copies exactly size items.
			final int n = size >= 8 ? (size + (size >> 1)) : (size >= 4 ? 8 : 4);

			final int[] oldHashes = hashes;
			final Object[] oldKeyValues = keyValues;
			allocArrays(n);

			if(hashes.length > 0) {
				System.arraycopy(oldHashes, 0, hashes, 0, oldHashes.length);
				System.arraycopy(oldKeyValues, 0, keyValues, 0, oldKeyValues.length);
			}

			freeArrays(oldHashes, oldKeyValues, size);
		}

		// The tail shifts one item right to open the slot at index, which keeps hashes sorted.
		if(index < size) {
			System.arraycopy(hashes, index, hashes, index + 1, size - index);
			System.arraycopy(keyValues, index << 1, keyValues, (index + 1) << 1, (size - index) << 1);
		}
		hashes[index] = hash;
		keyValues[index << 1] = key;
		keyValues[(index << 1) + 1] = value;
		size++;
		return null;
	}

	/*
	 * Remove an existing key from the map.
	 * @param key
	 * The key to remove.
	 * @return
	 * Returns the value previously stored under the key, or null if the key was not found.
	 */
	public V remove(Object key) {
		final int index = indexOf(key);
		if(index >= 0) {
			return removeAt(index);
		}

		return null;
	}

	/*
	 * Remove the key/value mapping at the given index.
	 * @param index
	 * The index of the mapping to remove.
	 * @return
	 * Returns the value that was stored at this index.
	 */
	public V removeAt(int index) {
		final Object old = keyValues[(index << 1) + 1];
		//If we have one mapping in the list we just remove it
		if(size <= 1) {
			// Removing the last item drops to the shared empty arrays, and the old arrays may be
			// pooled.
			freeArrays(hashes, keyValues, size);
			hashes = ArrayUtils.EMPTY_INTS;
			keyValues = ArrayUtils.EMPTY_OBJECTS;
			size = 0;
			//otherwise there exist some mapping
		} else {
			// Shrink only when capacity exceeds 8 and, before removal, under a third is in use.
			// Example: capacity 36 and size 11 gives 11 < 12, so the new capacity is 11 + 5 = 16.
			// Sizes of 8 or less shrink to 8.
			if(hashes.length > 8 && size < hashes.length / 3) {
				//If the arrays are mostly unused, shrink them
				final int n = size > 8 ? size + (size >> 1) : 8;

				final int[] oldHashes = hashes;
				final Object[] oldKeyValues = keyValues;
				allocArrays(n);

				// size is decremented first, so it counts the items left and the copies skip the
				// removed entry.
				size--;
				if(index > 0) {
					System.arraycopy(oldHashes, 0, hashes, 0, index);
					System.arraycopy(oldKeyValues, 0, keyValues, 0, index << 1);
				}
				if(index < size) {
					System.arraycopy(oldHashes, index + 1, hashes, index, size - index);
					System.arraycopy(oldKeyValues, (index + 1) << 1, keyValues, index << 1, (size - index) << 1);
				}
			} else {
				//Otherwise simply remove the mapping
				size--;
				// After the tail shifts left, the last old slot pair is nulled so the map holds no
				// stale references.
				if(index < size) {
					System.arraycopy(hashes, index + 1, hashes, index, size - index);
					System.arraycopy(keyValues, (index + 1) << 1, keyValues, index << 1, (size - index) << 1);
				}

				//Clean the former mapping
				keyValues[size << 1] = null;
				keyValues[(size << 1) + 1] = null;
			}
		}
		return (V) old;
	}

	/*
	 * Returns the number of mappings in this ArrayMap
	 */
	public int size() {
		return size;
	}

	/*
	 * Checks if the specified object is equal to this ArrayMap.
	 * It is equal to an object if the arraymap have the same size, and for each mapping(key, value)
	 * in the arraymap the object also contains a mapping(key, value) with the same value and vice versa.
	 * @param object
	 * The object to check for equality with this ArrayMap. 
	 * @return
	 * Returns true if the object is equal to this ArrayMap
	 */
	@Override
	public boolean equals(Object object) {

		if(this == object) {
			return true;
		}
		// Equality is checked against another SimpleArrayMap holding the same mappings.
		if(object instanceof SimpleArrayMap) {
			final SimpleArrayMap<?, ?> other = (SimpleArrayMap<?, ?>) object;
			if(size() != other.size()) {
				return false;
			}
			for(int i = 0; i < size; i++) {
				final K key = keyAt(i);
				final V mine = valueAt(i);
				final Object theirs = other.get(key);
				if(mine == null) {
					if(theirs != null || !other.containsKey(key)) {
						return false;
					}
				} else if(!mine.equals(theirs)) {
					return false;
				}
			}
			return true;
		}
		// Equality is also checked against any java.util.Map holding the same mappings.
		if(object instanceof Map) {
			final Map<?, ?> map = (Map<?, ?>) object;
			if(size() != map.size()) {
				return false;
			}

			// A Map may throw NullPointerException or ClassCastException for a key it does not
			// accept. That key is then absent there, so the maps differ.
			try {
				for(int i = 0; i < size; i++) {
					final K key = keyAt(i);
					final V mine = valueAt(i);
					final Object theirs = map.get(key);
					// A null value matches only if the other map actually contains the key, not
					// merely returns null for it.
					if(mine == null) {
						if(theirs != null || !map.containsKey(key)) {
							return false;
						}
					} else if(!mine.equals(theirs)) {
						return false;
					}
				}
			} catch (NullPointerException ignored) {
				return false;
			} catch (ClassCastException ignored) {
				return false;
			}
			return true;
		}
		return false;
	}

	/*
	 * Returns the hashcode value for this ArrayMap.
	 * It is equal to the sum of all the mappings hashCodes.
	 */
	@Override
	public int hashCode() {

		final int[] hashes = this.hashes;
		final Object[] array = keyValues;
		int result = 0;
		// Each term is keyHash ^ valueHash, as in Map.Entry.hashCode(). Null keys are stored with
		// hash 0 and null values count as 0, and the sum does not depend on order.
		for(int i = 0, v = 1, s = size; i < s; i++, v += 2) {
			Object value = array[v];
			result += hashes[i] ^ (value == null ? 0 : value.hashCode());

		}
		return result;
	}

	/*
	 * Returns a string containing a concise, human-readable description of this ArrayMap.
	 */
	@Override
	public String toString() {
		if(isEmpty()) return "{}";

		// About 28 characters are reserved per entry to limit buffer growth.
		StringBuilder buffer = new StringBuilder(size * 28);
		buffer.append('{');

		for(int i = 0; i < size; i++) {
			if(i > 0) buffer.append(", ");

			final K key = keyAt(i);
			// A map that contains itself prints "(this Map)" instead of recursing forever.
			if(key != this) {
				buffer.append(key);
			} else {
				buffer.append("(this Map)");
			}

			buffer.append('=');

			final V value = valueAt(i);
			if(value != this) buffer.append(value);
			else buffer.append("(this Map)");
		}

		return buffer.append('}').toString();
	}
}
