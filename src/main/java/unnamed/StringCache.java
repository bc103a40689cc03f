/*
 * A 512-slot cache that returns a shared String for a char range when its slot already holds an
 * equal string, and otherwise creates a new string that replaces the slot's previous entry.
 */
package unnamed;

final class StringCache {

    private final String[] cache = new String[512];

    /** Returns a string equal to {@code new String(chars, start, length)}. */
    public String intern(char[] chars, int start, int length) {
        int i = 0;
        // Same multiply-by-31 hash as String.hashCode over the given range.
        for (int j = start; j < start + length; j++)
            i = i * 31 + chars[j];

        // Folds high bits into low ones so that the mask below, which keeps only the low nine
        // bits, still varies across strings.
        int k = i ^ (i >>> 20 ^ i >>> 12);
        i = k ^ (k >>> 7 ^ k >>> 4);

        // The array length 512 is a power of two, so masking with 511 gives a slot from 0 to 511.
        int index = i & this.cache.length - 1;
        String str = this.cache[index];

        if ((str != null) && (str.length() == length)) {

            for (int cnt = 0; cnt < length; cnt++) {
                // A mismatch means a different string shares the slot, so the new string evicts
                // it.
                if (str.charAt(cnt) != chars[(start + cnt)]) {

                    String created = new String(chars, start, length);
                    this.cache[index] = created;

                    return created;
                }
            }

            return str;
        }

        String created = new String(chars, start, length);
        this.cache[index] = created;

        return created;
    }
}
