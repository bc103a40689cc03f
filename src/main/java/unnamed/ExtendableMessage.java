package unnamed;

public abstract class ExtendableMessage<M extends ExtendableMessage<M>> extends BaseMessage {

    /** Checks if two messages of the same type have same unknown fields. */
    protected final boolean unknownFieldsEqual(M other) {
        // Null and empty count as equal, matching the 0 hash computeHashCode gives both.
        if (unknownFields == null || unknownFields.isEmpty()) {
            return (other.unknownFields == null || other.unknownFields.isEmpty());
        }

        return unknownFields.equals(other.unknownFields);
    }

    /** Unknown fields, can be {@code null}. */
    protected UnknownFieldSet unknownFields;

    /** Computing hash of unknown fields. */
    protected final int computeHashCode() {
        // Returns 0 for null or empty so messages that compare equal hash alike.
        if (unknownFields == null || unknownFields.isEmpty()) {
            return 0;
        } else {
            return unknownFields.hashCode();
        }
    }

    /**
     * Computes the number of bytes required to encode the unknown fields.
     */
    @Override
    protected int getSerializedSize() {
        int size = 0;
        if (unknownFields != null) {
            // Total is the sum of each field's encoded size; null gives 0.
            for (int i = 0; i < unknownFields.size(); ++i) {
                size += unknownFields.get(i).getSerializedSize();
            }
        }
        return size;
    }

    /**
     * Serializes the set and writes it to {@code output}.
     */
    @Override
    public void writeTo(final CodedOutput output) {
        if (unknownFields == null) {
            return;
        }

        // Writes fields in stored order, the same set getSerializedSize counts.
        for (int i = 0; i < unknownFields.size(); ++i) {
            unknownFields.get(i).writeTo(output);
        }
    }
}
