/*
 * Feeds CommunicationsRequest.parseBody hand-built JSON answers and reads the SyncResult it leaves
 * in Message.obj. The server time comes from "now", and items from the sent, received and group
 * lists are merged into one list of chat items. The tests check that list's order, how fields map
 * onto the item types, that an item that can't be read is dropped, and that "since" is asked only
 * when positive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CommunicationsRequest.ChatItem;
import unnamed.CommunicationsRequest.GroupSimpleMessage;
import unnamed.CommunicationsRequest.SimpleMessage;
import unnamed.MessageSyncRequest.SyncResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunicationsRequestTest {

    private static String simple(String id, String status, String time, String failedId) {
        return "{\"messageId\":\"" + id + "\",\"messageText\":\"text " + id + "\",\"senderId\":\"ann\",\"senderType\":\"username\","
                + "\"senderName\":\"Ann\",\"recipientId\":\"+15550002\",\"recipientType\":\"phone\",\"messageType\":\"normal\","
                + "\"messageStatus\":\"" + status + "\",\"deliveryMethod\":\"onnet\",\"time\":\"" + time + "\","
                + "\"mediaUrls\":[\"http://127.0.0.1/media/" + id + "\"]" + (failedId == null ? "" : ",\"failedMessageId\":\"" + failedId + "\"") + "}";
    }

    @Test
    public void communicationsAnswerBecomesSortedChatItems() throws Exception {
        // The sender's address list holds a username, a phone and a user id entry, and the test
        // expects the phone entry as sender id; status "U" reads as UNREAD and membersMsgStatus is
        // kept as raw JSON text.
        String group = "{\"messageId\":\"g1\",\"groupId\":\"grp\",\"type\":\"normal\",\"payload\":\"hello all\",\"senderName\":\"Bob\","
                + "\"senderAddressList\":[{\"type\":\"un\",\"id\":\"bob\"},{\"type\":\"pn\",\"id\":\"+15550003\"},{\"type\":\"userId\",\"id\":\"7\"}],"
                + "\"status\":\"U\",\"time\":\"2026-01-02 09:30:00\",\"membersMsgStatus\":[{\"7\":\"R\"}]}";
        String answer = "{\"result\":{"
                + "\"sentMessages\":[" + simple("m1", "delivered", "2026-01-02 10:00:05", null) + ","
                + simple("m3", "failed", "2026-01-01 08:00:00", "m0") + "],"
                + "\"recMessages\":[" + simple("m2", "unread", "2026-01-02 09:00:00", null) + ","
                + simple("bad", "lost", "2026-01-02 09:10:00", null) + "],"
                + "\"sentRichMessages\":[],\"recRichMessages\":[],\"sentGroupMessages\":[],"
                + "\"recGroupMessages\":[" + group + "],\"now\":\"2026-01-02 10:00:10\"}}";

        CommunicationsRequest request = new CommunicationsRequest(0);
        Message msg = Message.obtain();
        // The result is not returned but placed in msg.obj.
        request.parseBody(answer, msg);

        SyncResult result = (SyncResult) msg.obj;
        assertEquals(IoUtils.TimeFormat.parseFullTimestamp("2026-01-02 10:00:10"), result.getServerTime());
        List<ChatItem> items = result.getMessages();
        // Five messages in, four out: m2 at 09:00, g1 at 09:30 and m1 at 10:00:05 sort by time,
        // while m3, dated the day before, still sorts after them because it carries a
        // failedMessageId, and "bad", with status "lost", is dropped.
        assertEquals(4, items.size());
        // by time, a message that failed to send last; the unreadable one is left out
        SimpleMessage received = (SimpleMessage) items.get(0);
        assertEquals("m2", received.getMessageId());
        assertEquals(CommunicationsRequest.ParticipantType.USERNAME, received.getSenderType());
        assertEquals(CommunicationsRequest.MessageStatus.UNREAD, received.getMessageStatus());
        // isFlagged is false for this received message and true for the sent m1 checked below.
        assertFalse(received.isFlagged());
        assertEquals("http://127.0.0.1/media/m2", received.getMediaObjects().get(0));

        GroupSimpleMessage inGroup = (GroupSimpleMessage) items.get(1);
        assertEquals("grp", inGroup.getGroupId());
        // A group message's recipient is its group id.
        assertEquals("grp", inGroup.getRecipientId());
        assertEquals("+15550003", inGroup.getSenderId());
        assertEquals("hello all", inGroup.getMessageText());
        assertEquals(CommunicationsRequest.MessageStatus.UNREAD, inGroup.getMessageStatus());
        assertEquals("[{\"7\":\"R\"}]", inGroup.getMemberMsgStatus());

        SimpleMessage sent = (SimpleMessage) items.get(2);
        assertEquals("m1", sent.getMessageId());
        assertTrue(sent.isFlagged());
        assertEquals(CommunicationsRequest.DeliveryMethod.ONNET, sent.getDeliveryMethod());
        assertEquals("m3", ((SimpleMessage) items.get(3)).getMessageId());
        // m3 is the one that carried failedMessageId "m0".
        assertTrue(CommunicationsRequest.hasFailedMessageId(items.get(3)));
    }

    @Test
    public void messagesThatFailedToSendKeepTheirTimeOrder() throws Exception {
        String answer = "{\"result\":{"
                + "\"sentMessages\":[" + simple("m1", "failed", "2026-01-01 08:00:00", "m0") + ","
                + simple("m2", "failed", "2026-01-01 09:00:00", "m0") + "],"
                + "\"recMessages\":[],\"sentRichMessages\":[],\"recRichMessages\":[],\"sentGroupMessages\":[],"
                + "\"recGroupMessages\":[],\"now\":\"2026-01-02 10:00:10\"}}";

        Message msg = Message.obtain();
        new CommunicationsRequest(0).parseBody(answer, msg);

        List<ChatItem> items = ((SyncResult) msg.obj).getMessages();
        // Two failed messages stay in their own time order, 08:00 before 09:00, among themselves.
        assertEquals("m1", ((SimpleMessage) items.get(0)).getMessageId());
        assertEquals("m2", ((SimpleMessage) items.get(1)).getMessageId());
    }

    @Test
    public void onlyAPositiveSinceIsAsked() throws Exception {
        long since = IoUtils.TimeFormat.parseFullTimestamp("2026-01-02 10:00:10");
        // A positive since is sent as the same timestamp text it was parsed from.
        assertEquals("2026-01-02 10:00:10", new CommunicationsRequest(since).getQueryParams().get("since"));
        // A since of 0 leaves the parameter out entirely.
        assertFalse(new CommunicationsRequest(0).getQueryParams().containsKey("since"));
    }
}
