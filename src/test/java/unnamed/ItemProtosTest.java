/*
 * Round-trips the nano protobuf ItemMessage through bytes: a nested tree of items, an empty
 * message, and hand-built bytes with packed repeated ids and an unknown field. Runs as plain
 * JUnit, without the Robolectric runner.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import unnamed.ItemProtos.ItemMessage;

public class ItemProtosTest {

    /**
     * Sets the title and the repeated ids; called with no ids, it gives an empty array.
     */
    private static ItemMessage item(String title, int... ids) {
        ItemMessage item = new ItemMessage();
        item.title = title;
        item.ids = ids;
        return item;
    }

    @Test
    public void itemTreeSurvivesTheWire() throws Exception {
        ItemMessage root = item("Stickers", 5, -1, 300);
        root.version = 3;
        root.name = "pack";
        root.label = "new";
        // A value wider than 32 bits, so it only survives if the 64-bit field is kept whole.
        root.timestamp = 1700000000123L;
        root.enabled = true;
        root.hidden = true;
        ItemMessage cat = item("cat", 7);
        ItemMessage dog = item("dog");
        dog.children = new ItemMessage[] {item("puppy", 1, 2)};
        root.primaryItems = new ItemMessage[] {cat};
        root.secondaryItems = new ItemMessage[] {dog};
        root.innerItems = new ItemMessage[] {item("inner")};
        // cat and dog are in their own lists and again as children, so the same objects are
        // written twice.
        root.children = new ItemMessage[] {cat, dog};

        byte[] bytes = MessageNano.toByteArray(root);
        // The computed size must equal the number of bytes actually written.
        assertEquals(bytes.length, root.getSerializedSize());
        ItemMessage back = MessageNano.mergeFrom(new ItemMessage(), bytes);

        assertEquals(root, back);
        assertEquals(root.hashCode(), back.hashCode());
        assertArrayEquals(new int[] {5, -1, 300}, back.ids);
        assertEquals("puppy", back.secondaryItems[0].children[0].title);
        assertEquals(2, back.children.length);
        assertEquals(1700000000123L, back.timestamp);
    }

    @Test
    public void emptyItemStillCarriesItsVersion() throws Exception {
        // The default version is written even when nothing is set, and empty input reads back with
        // version 1, equal to a new message.
        assertArrayEquals(new byte[] {8, 1}, MessageNano.toByteArray(new ItemMessage()));
        ItemMessage back = MessageNano.mergeFrom(new ItemMessage(), new byte[0]);
        assertEquals(1, back.version);
        assertEquals(new ItemMessage(), back);
    }

    @Test
    public void packedIdsAreReadAndUnknownFieldsKept() throws Exception {
        byte[] buffer = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeTag(10, 2); // wire type 2: length-delimited (packed)
        // Length 2, followed by the varints 4 and 9.
        out.writeRawVarint32(2);
        out.writeRawVarint32(4);
        out.writeRawVarint32(9);
        // Field 99 is not part of ItemMessage, so it must be kept as an unknown field. After it,
        // 11 arrives unpacked under the same field 10.
        out.writeString(99, "future");
        out.writeInt32(10, 11);
        // Trims the buffer to the bytes written: 64 minus the space left.
        byte[] written = Arrays.copyOf(buffer, buffer.length - out.spaceLeft());

        ItemMessage item = MessageNano.mergeFrom(new ItemMessage(), written);
        // Packed and unpacked values append in arrival order: 4, 9, 11.
        assertArrayEquals(new int[] {4, 9, 11}, item.ids);

        byte[] again = MessageNano.toByteArray(item);
        // ISO-8859-1 maps each byte to one char, so the unknown string shows up only if it was
        // written back out.
        assertTrue(new String(again, StandardCharsets.ISO_8859_1).contains("future"));
        assertEquals(item, MessageNano.mergeFrom(new ItemMessage(), again));
    }
}
