/*
 * Static helpers for sizing and binary-searching primitive arrays, plus shared empty arrays and
 * null-safe equality.
 */
package unnamed;

class ArrayUtils {
	static final int[] EMPTY_INTS = new int[0];
	static final long[] EMPTY_LONGS = new long[0];

	static final Object[] EMPTY_OBJECTS = new Object[0];

	public static int idealIntArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}
	/**
	 * Returns the smallest 2^i - 12 for i from 4 to 31 that fits: need 20 gives 20, need 21 gives
	 * 52; larger needs come back unchanged.
	 */
	public static int idealByteArraySize(int need) {
		for (int i = 4;; i++) {
			if (i < 32) {
				if (need <= (1 << i) - 12)
					return (1 << i) - 12;
			} else {
				return need;
			}
		}
	}
	public static boolean equal(Object a, Object b) {
		return (a == b)
				|| ((a != null) && (a.equals(b)));
	}

	static int binarySearch(int[] array, int size, int value) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			int mid = lo + hi >>> 1;
			int midVal = array[mid];
			if (midVal < value)
				lo = mid + 1;
			else if (midVal > value)
				hi = mid - 1;
			else
				return mid;
		}
		// A miss returns ~lo, that is -(lo + 1), where lo is the insertion point.
		return lo ^ 0xFFFFFFFF;
	}
}
