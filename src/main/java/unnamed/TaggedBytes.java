/*
 * A varint tag paired with raw bytes, compared and hashed by content. It can report its encoded
 * size and write itself as the tag varint followed by the bytes.
 */
package unnamed;

import java.util.Arrays;

final class TaggedBytes
{
    byte[] data;
    int    tag;

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if ((obj instanceof TaggedBytes) == false)
        {
            return false;
        }

        final TaggedBytes other = (TaggedBytes)obj;
        // Arrays.equals compares contents, and two null arrays count as equal.
        return (tag == other.tag) && Arrays.equals(data, other.data);
    }

    public int hashCode()
    {
        int result = 17;
        result = result * 31 + tag;
        result = result * 31 + Arrays.hashCode(data);
        return result;
    }

    /**
     * Counts the same two parts that writeTo emits: the tag's varint length plus the byte count.
     * Example: a tag whose varint takes one byte, with 4 data bytes, gives 5.
     */
    int computeSize()
    {
        int size = 0;

        size += CodedOutput.sizeOfVarint(tag);
        size += data.length;

        return size;
    }

    // non-private
    void writeTo(CodedOutput output)
    {
        output.writeVarint(tag);
        output.writeBytes(data);
    }
}
