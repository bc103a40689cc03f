/*
 * Maps int keys to objects with two parallel arrays sorted by key, so lookups are binary searches
 * over the first size slots. A removal only marks its slot with TOMBSTONE and sets gcPending, and
 * gc later packs the live entries to the front in order. size, keyAt, valueAt and indexOfKey
 * compact first, so their indices run from 0 to size-1, while removeAt takes a raw slot index.
 */
package unnamed;

public class SparseObjectMap<E> implements Cloneable {

	/**
	 * A private sentinel, so no stored value can equal it. Removed keys stay in place so the key
	 * order still holds for binary search.
	 */
	private static final Object TOMBSTONE = new Object();

	private int[] keys;

	private Object[] values;

	/**
	 * Counts used slots, including tombstoned ones until gc runs.
	 */
	private int size;

	private boolean gcPending = false;

	@Override
	public Object clone() {
		return copy();
	}

	public SparseObjectMap(int initialCapacity) {
		if (initialCapacity == 0) {
			this.keys = ArrayUtils.EMPTY_INTS;
			this.values = ArrayUtils.EMPTY_OBJECTS;
		} else {
			initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
			this.keys = new int[initialCapacity];
			this.values = new Object[initialCapacity];
		}

		this.size = 0;
	}

	public SparseObjectMap() {
		this(10);
	}

	/**
	 * Both arrays are cloned, so adding or removing in the copy leaves this map unchanged, but the
	 * value objects are shared. super.clone cannot throw here because the class implements
	 * Cloneable.
	 */
	public SparseObjectMap<E> copy() {
		SparseObjectMap map = null;
		try {
			map = (SparseObjectMap) super.clone();
			map.keys = keys.clone();
			map.values = values.clone();
		} catch (CloneNotSupportedException mayNotHappened) {
			//mayNotHappened
		}

		return map;
	}

	public E get(int key) {
		return get(key, null);
	}

	public E get(int key, E valueIfKeyNotFound) {
		int i = ArrayUtils.binarySearch(keys, size, key);

		if (i < 0 || values[i] == TOMBSTONE) {
			return valueIfKeyNotFound;
		} else {
			return (E) values[i];
		}
	}

	public void remove(int key) {
		int i = ArrayUtils.binarySearch(keys, size, key);

		if (i >= 0 && values[i] != TOMBSTONE) {
			values[i] = TOMBSTONE;
			gcPending = true;
		}
	}

	public void delete(int key) {
		remove(key);
	}

	/**
	 * Works on a raw slot without compacting, so an index from keyAt or valueAt is only valid if
	 * no removal happened since.
	 */
	public void removeAt(int index) {
		if (values[index] != TOMBSTONE) {
			values[index] = TOMBSTONE;
			gcPending = true;
		}
	}

	/**
	 * Example: keys [2,5,9] with 5 removed become keys [2,9] and values [a,c,null] with size 2.
	 * Vacated value slots are nulled so they hold no references.
	 */
	private void gc() {
		int n = size;
		int o = 0;
		int[] keys = this.keys;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			Object val = values[i];

			if (val != TOMBSTONE) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}

				o++;
			}
		}

		gcPending = false;
		size = o;
	}

	public void put(int key, E value) {
		int i = ArrayUtils.binarySearch(keys, size, key);

		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i;

			// Reusing the removed slot at the insertion point keeps the keys sorted. For example,
			// with keys [2,5,9] and 5 removed, put(4) goes to slot 1 and overwrites the 5.
			if (i < size && values[i] == TOMBSTONE) {
				keys[i] = key;
				values[i] = value;
				return;
			}

			// Compacting a full array may free room and avoid growing it. The insertion point is
			// recomputed because gc moves entries.
			if (gcPending && size >= keys.length) {
				gc();
				i = ArrayUtils.binarySearch(keys, size, key);
				i = ~i;
			}

			if (size >= keys.length) {
				int n = ArrayUtils.idealIntArraySize(size + 1);
				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];
				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);
				keys = nkeys;
				values = nvalues;
			}

			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			keys[i] = key;
			values[i] = value;
			++size;
		}
	}

	public int size() {
		if (gcPending) {
			gc();
		}

		return size;
	}

	public int keyAt(int index) {
		if (gcPending) {
			gc();
		}

		return keys[index];
	}

	public E valueAt(int index) {
		if (gcPending) {
			gc();
		}

		return (E) values[index];
	}

	public int indexOfKey(int key) {
		if (gcPending) {
			gc();
		}

		return ArrayUtils.binarySearch(keys, size, key);
	}

	/**
	 * Keeps the arrays' capacity and nulls only the values. Stale keys past size are ignored.
	 */
	public void clear() {
		int n = size;
		Object[] values = this.values;
		for (int i = 0; i < n; i++) {		
			values[i] = null;
		}

		size = 0;
		gcPending = false;
	}


	@Override
	public String toString()
	{
		// size() compacts first, so the loop reads only live entries. The "(this Map)" branch
		// prevents endless recursion when the map contains itself.
		if (size() <= 0) {
			return "{}";
		} else {
			StringBuilder buffer = new StringBuilder(size * 28);
			buffer.append('{');

			for (int i = 0; i < size; ++i) {
				if (i > 0) {
					buffer.append(", ");
				}

				buffer.append(keyAt(i));
				buffer.append('=');

				E value = valueAt(i);
				if (value != this) {
					buffer.append(value);
				} else {
					buffer.append("(this Map)");
				}
			}

			buffer.append('}');

			return buffer.toString();
		}
	}
}
