package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**

* Request that sends a text message.

*/

public class SendTextRequest extends ApiRequest {

    /**

    * Prepares the SendTextRequest.

    *

    * @param localText unique identifier for local data storage

    * @param textOut message text to be sent

    * @param recipientId receiver ID

    * @param recipientType receiver type

    * @param senderId sender ID

    * @param senderType sender type

    * @param senderName sender name

    * @param baseMessage message that is being sent

    */

    public SendTextRequest(long localText, String textOut, String recipientId, String recipientType, String senderId, String senderType,
                           String senderName, BaseMessage baseMessage) {

        // The numeric id and the endpoint path go to ApiRequest. The other fields are only read
        // later, when getJsonBody builds the body.
        super(1064, "/messages/text/send");

        this.localId = localText;

        this.messageText = textOut;

        this.recipientId = recipientId;

        this.recipientType = recipientType;

        this.senderId = senderId;

        this.senderType = senderType;

        this.senderName = senderName;

        this.callback = baseMessage;

        // Built once, from the default locale at construction, as language-country, e.g. "en-US".
        // A locale with no country gives "en-".
        addParameter("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        setAuthRequired(true);

    }



    /**

     * Same as {@link #SendTextRequest(long, String, String, String, String, String, String, BaseMessage)} but with an additional

     * list of media ids.

     *

     * @param localText unique identifier for local data storage

     * @param textOut message text to be sent

     * @param recipientId receiver ID

     * @param recipientType receiver type

     * @param senderId sender ID

     * @param senderType sender type

     * @param senderName sender name

     * @param baseMessage message that is being sent

     * @param mediaIds list of media ids

     */

    public SendTextRequest(long localText, String textOut, String recipientId, String recipientType, String senderId, String senderType, String senderName, BaseMessage baseMessage, List<String> mediaIds) {

        // Delegating keeps the lang parameter and auth flag in one place. mediaIds may be null,
        // which sends no mediaIds key.
        this(localText, textOut, recipientId, recipientType, senderId, senderType, senderName, baseMessage);

        this.mediaIds = mediaIds;

    }



    /**

    * Using ApacheHttpRequest

    */

    @Override

    protected NetworkClient createParser() {

        return new ApacheHttpRequest();

    }



    /**

    * Protocol type: "http"

    */

    @Override

    protected String getProtocol() {

        return "http";

    }



    /**

     * Version 4

     */

    @Override

    protected int getVersion() {

        return 4;

    }



    /**

    * Method type: "POST"

    */

    @Override

    protected String getMethod() {

        return "POST";

    }



    /**

    * @return unique identifier for local data storage

    */

    public long getLocalId() {

        return localId;

    }



    /**

    * @return BaseMessage that has been sent

    */

    public BaseMessage getCallback() {

        // Returns the BaseMessage given to the constructor, not anything from the server.
        return callback;

    }



    /**

    * Serializes the attributes of the SendTextRequest to JSON.

    * @return JSON containing the SendTextRequest attributes

    * @throws JSONException

    */

    @Override

    protected JSONObject getJsonBody() throws JSONException {

        // Wire keys differ from field names, e.g. messageText goes out as "messageTxt". With
        // org.json, putting a null value removes the key, so null fields are left out of the body.
        JSONObject request = new JSONObject();

        request.put("messageTxt", messageText);

        request.put("recipientId", recipientId);

        request.put("recipientType", recipientType);

        request.put("senderId", senderId);

        request.put("senderType", senderType);

        request.put("senderName", senderName);

        // Null and empty lists both leave the key out. A non-empty list is sent as a JSON array of
        // strings.
        if (mediaIds != null && mediaIds.size() > 0) {

            request.put("mediaIds", new JSONArray(mediaIds));

        }



        // purpose is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(purpose)) {

            Checks.require(DebugFlags.enabled && purpose.equals("announcement") || purpose.equals("invite") || purpose.equals("normal"),

                    "Invalid purpose: " + purpose);

            request.put("purpose", purpose);

        }



        return request;

    }



    /**

    * Parses the server response of the sent message.

    * @param response server response to be parsed

    * @param m message that receives the result

    * @throws JSONException

    * @throws BatchException

    */

    @Override

    protected void parseResponse(JSONObject response, Message m) throws JSONException, BatchException {

        String tsNow, sentTime, infoMessage, error;

        // "now" and "timeSent" are required, so a missing key throws JSONException. An unparsable
        // value is rethrown as BatchException.
        tsNow = response.getString("now");

        sentTime = response.getString("timeSent");

        // optString yields an empty string when the key is absent, so infoMessage and error are
        // never null.
        infoMessage = response.optString("infoMessage");

        long tsMs, millis;

        try {

            tsMs = IoUtils.TimeFormat.parseFullTimestamp(tsNow);

            millis = IoUtils.TimeFormat.parseFullTimestamp(sentTime);

        } catch (ParseException e) {

            throw new BatchException(e);

        }

        error = response.optString("error");

        // messageId is required. The two counts below default to 0 when absent.
        String succeed = response.getString("messageId");

        int cancels;

        TextUtils.isEmpty(infoMessage);

        TextUtils.isEmpty(error);

        int triggered = response.optInt("numTextsSent");

        cancels = response.optInt("numTextsRec");

        // The result reaches the handler through Message.obj.
        m.obj = new SendTextResult(tsMs, millis, triggered, cancels, succeed, infoMessage, error);

    }



    /**
     * Because this is a non-static inner class, each result holds a reference to the
     * SendTextRequest that built it. Only now, timeSent and messageId have getters.
     */
    public class SendTextResult extends ApiCallResult<SendTextRequest> {

        private Long now;

        public Long getNow() {
            return now;
        }

        private Long timeSent;

        private int numTextsSent;

        private int numTextsReceived;

        private String messageId;

        private String infoMessage;

        private String error;



        public SendTextResult(Long tsNow, Long millis, int triggered, int cancels, String succeed, String infoMessage, String error) {

            super();

            this.now = tsNow;

            this.timeSent = millis;

            this.numTextsSent = triggered;

            this.numTextsReceived = cancels;

            this.messageId = succeed;

            this.infoMessage = infoMessage;

            this.error = error;

        }



        public Long getTimeSent() {

            return timeSent;

        }



        public String getMessageId() {

            return messageId;

        }

    }



    private long localId;



    private BaseMessage callback;



    private String messageText;



    private String recipientId;



    private String recipientType;



    private String senderId;



    private String senderType;



    private String senderName;



    private String purpose;



    private List<String> mediaIds;

}
