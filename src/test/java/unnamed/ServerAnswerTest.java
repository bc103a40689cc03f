/*
 * Feeds canned server answers straight into parseBody of several request types and checks the
 * Message they fill. Covers success results, error envelopes with errNo or sysError, a batch
 * answer split across its member requests, and a GIF search answer parsed with Gson. No network is
 * used. Batch results reach listeners through the shared EventBus or through each request's own
 * callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerAnswerTest {

    /** Each answer as the replacement server words it: {"httpResponseCode", "body"}. */
    private static String part(int code, String body) {
        // quote escapes the body so it nests as a JSON string, the way the batch answer carries
        // each part.
        return "{\"httpResponseCode\":" + code + ",\"body\":" + JSONObject.quote(body) + "}";
    }

    @Test
    public void countryAnswerBecomesCountryResult() throws Exception {
        CountryRequest request = new CountryRequest();
        Message msg = Message.obtain();
        // A result object means success and becomes a CountryResult in obj.
        request.parseBody("{\"result\":{\"countryCode\":\"DE\"}}", msg);
        assertTrue(MessageUtils.isSuccessful(msg));
        assertEquals("DE", ((CountryRequest.CountryResult) msg.obj).getCountryCode());
    }

    @Test
    public void errorEnvelopesBecomeServerErrors() throws Exception {
        Message refused = Message.obtain();
        // errNo goes to arg2 and errMsg to obj, with arg1 -6; this kind of error is not retryable.
        new CountryRequest().parseBody("{\"errNo\":1042,\"errMsg\":\"country unknown\"}", refused);
        assertEquals(-6, refused.arg1);
        assertEquals(1042, refused.arg2);
        assertEquals("country unknown", refused.obj);
        assertTrue(MessageUtils.hasServerError(refused));
        assertFalse(MessageUtils.isRetryable(refused));

        Message explained = Message.obtain();
        // When info.userMessage is present, obj becomes a StringPair whose value is that message,
        // not errMsg.
        new CountryRequest().parseBody("{\"errNo\":5,\"errMsg\":\"no\",\"info\":{\"userMessage\":\"Try later\"}}", explained);
        assertEquals("Try later", ((StringPair) explained.obj).getValue());

        Message broken = Message.obtain();
        // A sysError answer gets arg1 -7 instead of -6, with its userMessage in a StringPair.
        new CountryRequest().parseBody("{\"sysError\":\"JSONException\",\"userMessage\":\"The request could not be read.\"}", broken);
        assertEquals(-7, broken.arg1);
        assertEquals("The request could not be read.", ((StringPair) broken.obj).getValue());
        assertTrue(MessageUtils.hasServerError(broken));
    }

    @Test
    public void batchAnswerReachesEachRequest() throws Exception {
        UsernameCheckRequest username = new UsernameCheckRequest("udid-1");
        CountryRequest country = new CountryRequest();
        AbTestingRequest video = new AbTestingRequest(false, "video", new String[] {"A", "B"}, "1.0", "udid-1");
        AbTestingRequest autofill = new AbTestingRequest(false, "autofill", new String[] {"C", "D"}, "1.0", "udid-1");
        final List<Message> delivered = new ArrayList<Message>();
        RequestCallback listener = new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message m) {
                delivered.add(Message.obtain(m));
            }
        };
        // The shared bus delivers by message what, so the listener registers for all three ids.
        // The test expects the four parts to arrive in request order.
        for (int what : new int[] {1023, 1042, 1102}) {
            EventBus.getInstance().register(what, listener);
        }
        try {
            BatchRequest batch = new BatchRequest(username, country, video, autofill);
            Message msg = Message.obtain();
            // Parts pair with requests by position: username 200, country 400 with an errNo
            // envelope, video 200, and autofill 503 with an empty body.
            batch.parseBody("{\"result\":[" + part(200, "{\"result\":{\"usernameFound\":1,\"username\":\"ann\",\"product\":\"mango\"}}")
                    + "," + part(400, "{\"errNo\":1042,\"errMsg\":\"country unknown\"}")
                    + "," + part(200, "{\"result\":{\"featureName\":\"video\",\"optionName\":\"B\"}}")
                    + "," + part(503, "") + "]}", msg);

            // obj holds one entry per part, and each part is also delivered to the listener.
            assertEquals(4, ((List<?>) msg.obj).size());
            assertEquals(4, delivered.size());
            UsernameCheckRequest.UdidCheckResult found = (UsernameCheckRequest.UdidCheckResult) delivered.get(0).obj;
            assertEquals("ann", found.getUsername());
            assertEquals("mango", found.getProduct());
            // The 400 part carries an error envelope, so the country result is the same server
            // error a direct call gives: arg1 -6.
            assertEquals(1042, delivered.get(1).what);
            assertEquals(-6, delivered.get(1).arg1);
            AbTestingRequest.AbTestOptionName option = (AbTestingRequest.AbTestOptionName) delivered.get(2).obj;
            assertEquals("B", option.getOptionName());
            // The option result points back to the request that asked, which tells the two A/B
            // requests apart.
            assertSame(video, option.getRequest());
            // The empty 503 part becomes arg1 -4 with the HTTP code in arg2, and unlike the errNo
            // case it is retryable.
            assertEquals(-4, delivered.get(3).arg1);
            assertEquals(503, delivered.get(3).arg2);
            assertTrue(MessageUtils.isRetryable(delivered.get(3)));
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void refusedBatchFailsEveryRequest() throws Exception {
        final List<Message> delivered = new ArrayList<Message>();
        RequestCallback listener = new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message m) {
                delivered.add(Message.obtain(m));
            }
        };
        CountryRequest country = new CountryRequest();
        UsernameCheckRequest username = new UsernameCheckRequest("udid-1");
        // These requests report through their own callbacks, not bus registrations.
        country.setCallback(listener);
        username.setCallback(listener);
        Message msg = Message.obtain();
        // An error envelope for the whole batch fails the batch with -6 and each member with -8
        // and a BatchException.
        new BatchRequest(country, username).parseBody("{\"errNo\":401,\"errMsg\":\"no account is signed in\"}", msg);

        assertEquals(-6, msg.arg1);
        assertEquals(2, delivered.size());
        for (Message m : delivered) {
            assertEquals(-8, m.arg1);
            assertTrue(m.obj instanceof BatchException);
        }
    }

    @Test
    public void giphyAnswerIsReadWithGson() throws Exception {
        GiphySearchRequest request = new GiphySearchRequest("funny cat", 50, 25);
        // The query is URL-encoded with a plus for the space; limit 25 and offset 50 come from the
        // constructor's last two arguments.
        assertTrue(request.getUrlPath().contains("?q=funny+cat&limit=25&offset=50"));
        Message msg = Message.obtain();
        request.parseBody("{\"data\":[{\"type\":\"gif\",\"id\":\"g1\",\"images\":{\"fixed_width\":"
                + "{\"url\":\"https://media/g1.gif\",\"width\":\"200\",\"frames\":\"12\"}}}],"
                + "\"meta\":{\"status\":200,\"msg\":\"OK\"},\"pagination\":{\"total_count\":90,\"offset\":50,\"count\":1}}", msg);
        ApiResponse answer = ((GiphySearchRequest.SearchResult) msg.obj).getResult();
        assertEquals("g1", answer.data[0].gifId);
        assertEquals("https://media/g1.gif", answer.data[0].images.fixedWidth.url);
        // width arrives as the string 200 and is read as the number 200.
        assertEquals(200, answer.data[0].images.fixedWidth.width);
        assertEquals(200, answer.meta.status);
        try {
            // data as an object rather than an array makes parseBody throw JSONException.
            request.parseBody("{\"data\":{\"id\":\"not a list\"}}", Message.obtain());
            fail("a malformed answer is refused");
        } catch (JSONException expected) {
        }
    }
}
