/*
 * Protocol buffer nano message for a tree of items. It has scalar fields (version, title, name,
 * label, timestamp, enabled, hidden), a list of int ids and four lists of nested ItemMessage
 * values. clear sets the defaults and mergeFrom decodes fields by tag. computeSerializedSize and
 * writeTo encode only non-default values, in field-number order. equals and hashCode compare
 * content, and unknown fields read by mergeFrom are kept and written again after the known ones.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface ItemProtos
{
    /**
     * Field numbers: 1 version, 2 title, 3 primaryItems, 4 secondaryItems, 5 innerItems, 6 name, 7
     * label, 8 timestamp, 9 enabled, 10 ids, 11 children, 12 hidden.
     */
    public final class ItemMessage extends ExtendableMessageNano<ItemMessage> {
        /**
         * Shared zero-length array used as the default for every repeated message field. It is
         * volatile so that the lazy publish in emptyArray is seen by other threads.
         */
        private static volatile ItemMessage[] cachedEmptyArray;
        public ItemMessage[] children;
        public boolean enabled;
        public ItemMessage[] innerItems;
        public int[] ids;
        public String label;
        public String name;
        public ItemMessage[] primaryItems;
        public ItemMessage[] secondaryItems;
        public String title;
        public long timestamp;
        public boolean hidden;
        public int version;

        public static ItemMessage[] emptyArray() {
            // Double-checked locking on the library's lazy-init lock. The unsynchronized check is
            // the fast path, and the second check stops two threads that both saw null from each
            // building an array.
            if (cachedEmptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cachedEmptyArray == null) {
                        cachedEmptyArray = new ItemMessage[0];
                    }
                }
            }
            return cachedEmptyArray;
        }

        public ItemMessage() {
            // Construction runs clear, so a new message starts with non-null strings and arrays.
            clear();
        }

        /**
         * Compares every field plus unknown fields; arrays are compared element by element through
         * InternalNano, not by identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ItemMessage)) {
                return false;
            }
            ItemMessage other = (ItemMessage) o;
            if (this.version != other.version) {
                return false;
            }
            if (this.title == null) {
                if (other.title != null) {
                    return false;
                }
            } else if (!this.title.equals(other.title)) {
                return false;
            }
            if (!InternalNano.equals(this.primaryItems, other.primaryItems)) {
                return false;
            }
            if (!InternalNano.equals(this.secondaryItems, other.secondaryItems)) {
                return false;
            }
            if (!InternalNano.equals(this.innerItems, other.innerItems)) {
                return false;
            }
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!this.name.equals(other.name)) {
                return false;
            }
            if (this.label == null) {
                if (other.label != null) {
                    return false;
                }
            } else if (!this.label.equals(other.label)) {
                return false;
            }
            if (this.timestamp != other.timestamp) {
                return false;
            }
            if (this.hidden != other.hidden) {
                return false;
            }
            if (!InternalNano.equals(this.children, other.children)) {
                return false;
            }
            if (!InternalNano.equals(this.ids, other.ids)) {
                return false;
            }
            if (this.enabled != other.enabled) {
                return false;
            }
            // Null and empty unknown-field data count as equal, so a freshly cleared message
            // matches one that read no unknown fields.
            if (unknownFieldData == null || unknownFieldData.isEmpty()) {
                return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
            }
            return unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            // The hash starts at 17*31 = 527 plus version, then folds in each field with *31 in a
            // fixed order. Booleans use 1231/1237, and the long timestamp is folded as its high
            // XOR low 32 bits, matching Boolean and Long hashCode. Null or empty unknown fields
            // add 0, in line with equals treating them alike.
            int result = ((this.version + 527) * 31) + (this.title == null ? 0 : this.title.hashCode());
            result = ((((result * 31) + InternalNano.hashCode(this.primaryItems)) * 31) + InternalNano.hashCode(this.secondaryItems)) * 31;
            result = ((((result + InternalNano.hashCode(this.innerItems)) * 31) + (this.name == null ? 0 : this.name.hashCode())) * 31) + (this.label == null ? 0 : this.label.hashCode());
            result = ((((((((result * 31) + ((int) (this.timestamp ^ (this.timestamp >>> 32)))) * 31) + (this.hidden ? 1231 : 1237)) * 31) + InternalNano.hashCode(this.children)) * 31) + InternalNano.hashCode(this.ids)) * 31;
            return ((result + (this.enabled ? 1231 : 1237)) * 31) + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // version is always counted, even at its default of 1, because writeTo always writes
            // it.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.version);
            // Empty strings are skipped, matching writeTo. title, name and label must be non-null
            // here; clear and mergeFrom keep them that way.
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
            }
            // Null elements inside repeated message fields are skipped both here and in writeTo.
            if (this.primaryItems != null && this.primaryItems.length > 0) {
                for (i = 0; i < this.primaryItems.length; i++) {
                    ItemMessage element = this.primaryItems[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (this.secondaryItems != null && this.secondaryItems.length > 0) {
                for (i = 0; i < this.secondaryItems.length; i++) {
                    ItemMessage element = this.secondaryItems[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if (this.innerItems != null && this.innerItems.length > 0) {
                for (i = 0; i < this.innerItems.length; i++) {
                    ItemMessage element = this.innerItems[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                    }
                }
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.name);
            }
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.label);
            }
            if (this.timestamp != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, this.timestamp);
            }
            if (this.enabled) {
                size += CodedOutputByteBufferNano.computeBoolSize(9, this.enabled);
            }
            if (this.ids != null && this.ids.length > 0) {
                int dataSize = 0;
                for (i = 0; i < this.ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.ids[i]);
                }
                // Ids are written unpacked as field 10, with a one-byte key each, so the size is
                // the varint data sizes plus one per id. Example: ids {1, 300} give 1 + 2 data
                // bytes plus 2 key bytes, 5 in total.
                size = (size + dataSize) + (this.ids.length * 1);
            }
            if (this.children != null && this.children.length > 0) {
                for (i = 0; i < this.children.length; i++) {
                    ItemMessage element = this.children[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                    }
                }
            }
            if (this.hidden) {
                // hidden is field 12, the last one, so its size is added on return.
                return size + CodedOutputByteBufferNano.computeBoolSize(12, this.hidden);
            }
            return size;
        }

        public ItemMessage clear() {
            // Defaults: version 1, empty strings and arrays, zero timestamp, and both flags false.
            this.version = 1;
            this.title = "";
            this.primaryItems = emptyArray();
            this.secondaryItems = emptyArray();
            this.innerItems = emptyArray();
            this.name = "";
            this.label = "";
            this.timestamp = 0;
            this.hidden = false;
            this.children = emptyArray();
            this.ids = WireFormatNano.EMPTY_INT_ARRAY;
            this.enabled = false;
            this.unknownFieldData = null;
            // cachedSize -1 marks the serialized size as not yet computed.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Reads fields until the end of the input; repeated fields append, ids also accept the
         * packed form, and unknown fields are kept for writeTo.
         */
        @Override
        public ItemMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Each tag is the field number shifted left 3 bits, ORed with the wire type. For
            // example, 26 = 3<<3 | 2 is field 3 length-delimited, 80 = 10<<3 | 0 is a single
            // varint id, and 82 = 10<<3 | 2 is a packed run of ids.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 signals the end of the input.
                    case 0: return this;
                    case 8: this.version = input.readInt32(); break;
                    case 18: this.title = input.readString(); break;
                    // Repeated message fields append one decoded message per occurrence, so items
                    // keep wire order across several occurrences.
                    case 26: this.primaryItems = readItem(input, this.primaryItems); break;
                    case 34: this.secondaryItems = readItem(input, this.secondaryItems); break;
                    case 42: this.innerItems = readItem(input, this.innerItems); break;
                    case 50: this.name = input.readString(); break;
                    case 58: this.label = input.readString(); break;
                    case 64: this.timestamp = input.readInt64(); break;
                    case 72: this.enabled = input.readBool(); break;
                    // Each unpacked id grows the array by one and is appended, so ids from several
                    // occurrences accumulate in wire order.
                    case 80: this.ids = Arrays.copyOf(this.ids, this.ids.length + 1);
                        this.ids[this.ids.length - 1] = input.readInt32(); break;
                    // Packed ids: the length prefix becomes a temporary limit and ints are read
                    // until it is used up. The previous limit is then restored so that later
                    // fields read normally.
                    case 82: int limit = input.pushLimit(input.readRawVarint32());
                        while (input.getBytesUntilLimit() > 0) {
                            this.ids = Arrays.copyOf(this.ids, this.ids.length + 1);
                            this.ids[this.ids.length - 1] = input.readInt32();
                        }
                        input.popLimit(limit); break;
                    case 90: this.children = readItem(input, this.children); break;
                    case 96: this.hidden = input.readBool(); break;
                    // storeUnknownField returns false at an end-group tag, which ends this
                    // message. Any other unrecognized field is saved in unknownFieldData.
                    default: if (!storeUnknownField(input, tag)) return this;
                }
            }
        }

        /**
         * Returns a copy one element longer than items, with a newly decoded message in the last
         * slot. The caller must store the result, because the passed array is not changed.
         */
        private static ItemMessage[] readItem(CodedInputByteBufferNano input, ItemMessage[] items) throws IOException {
            ItemMessage[] grown = Arrays.copyOf(items, items.length + 1);
            grown[items.length] = new ItemMessage();
            input.readMessage(grown[items.length]);
            return grown;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in field-number order. version is always written, and the others only
            // when they hold non-default values.
            output.writeInt32(1, this.version);
            if (!this.title.equals("")) {
                output.writeString(2, this.title);
            }
            if (this.primaryItems != null && this.primaryItems.length > 0) {
                for (int i = 0; i < this.primaryItems.length; i++) {
                    ItemMessage element = this.primaryItems[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.secondaryItems != null && this.secondaryItems.length > 0) {
                for (int i2 = 0; i2 < this.secondaryItems.length; i2++) {
                    ItemMessage element = this.secondaryItems[i2];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (this.innerItems != null && this.innerItems.length > 0) {
                for (int i3 = 0; i3 < this.innerItems.length; i3++) {
                    ItemMessage element = this.innerItems[i3];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (!this.name.equals("")) {
                output.writeString(6, this.name);
            }
            if (!this.label.equals("")) {
                output.writeString(7, this.label);
            }
            if (this.timestamp != 0) {
                output.writeInt64(8, this.timestamp);
            }
            if (this.enabled) {
                output.writeBool(9, this.enabled);
            }
            if (this.ids != null && this.ids.length > 0) {
                // Ids go out as one field-10 varint per value, the unpacked form. mergeFrom
                // accepts both this form and the packed one.
                for (int i3 = 0; i3 < this.ids.length; i3++) {
                    output.writeInt32(10, this.ids[i3]);
                }
            }
            if (this.children != null && this.children.length > 0) {
                for (int i4 = 0; i4 < this.children.length; i4++) {
                    ItemMessage element = this.children[i4];
                    if (element != null) {
                        output.writeMessage(11, element);
                    }
                }
            }
            if (this.hidden) {
                output.writeBool(12, this.hidden);
            }
            // Unknown fields kept by mergeFrom are written last.
            super.writeTo(output);
        }
    }
}
