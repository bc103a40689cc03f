/*
 * Converts a BitSet to and from a JSON array with one entry per bit index, written as 1 or 0.
 * Reading is more lenient than writing: numbers, booleans and numeric strings are all accepted,
 * and any non-zero number counts as set. A JSON null maps to a null BitSet in both directions. The
 * untyped read and write overrides just cast and delegate to the typed methods.
 */
package unnamed;

import java.io.IOException;
import java.util.BitSet;

final class BitSetTypeAdapter extends TypeAdapter {
    @Override
    public void write(final JsonWriter to, final Object bitSet) throws IOException {
        writeBitSet(to, (BitSet) bitSet);
    }

    @Override
    public Object read(final JsonReader from) {
        return readBitSet(from);
    }

    /**
     * Walks the array with a running index, so the position of an entry is its bit number. For
     * example, [1, "0", true, 7] sets bits 0, 2 and 3 and leaves bit 1 clear; an empty array gives
     * an empty BitSet.
     */
    public BitSet readBitSet(final JsonReader in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        int bitIndex = 0;
        final BitSet bitSet = new BitSet();
        in.beginArray();
        for (JsonToken token = in.peek(); token != JsonToken.END_ARRAY; token = in.peek()) {
            final boolean flag;
            switch(token) {
            case NUMBER:
                flag = in.nextInt() != 0;
                break;

            case BOOLEAN:
                flag = in.nextBoolean();
                break;

            // A string must parse as a whole integer; "1" sets the bit and "0" clears it, while a
            // value such as "yes" throws FormatException with the offending text.
            case STRING:
                final String found = in.nextString();
                try {
                    flag = Integer.parseInt(found) != 0;
                } catch (NumberFormatException ex) {
                    throw new FormatException("Error: Expecting: bitset number value (1, 0), Found: " + found);
                }
                break;

            // Nested arrays, objects and nulls inside the array are rejected rather than skipped.
            default:
                throw new FormatException("Invalid bitset value type: " + token);
            }
            if (flag) {
                bitSet.set(bitIndex);
            }
            ++bitIndex;
        }
        in.endArray();
        return bitSet;
    }

    /**
     * Emits entries only up to length(), which is the highest set bit plus one, so trailing clear
     * bits are dropped. For example, bits {0, 2} are written as [1,0,1] and an empty set is
     * written as []; reading these back gives the same set bits.
     */
    public void writeBitSet(final JsonWriter to, final BitSet bitSet) throws IOException {
        if (bitSet == null) {
            to.nullValue();
            return;
        }
        to.beginArray();
        for (int i = 0; i < bitSet.length(); ++i) {
            final int element = bitSet.get(i) ? 1 : 0;
            to.value(element);
        }
        to.endArray();
    }
}
