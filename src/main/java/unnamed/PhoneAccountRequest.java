/*
 * GET request over https to /account/phone, with id 1053, no body and a retry limit of 4.
 * parseResponse reads from the JSON reply the phone number, the expiry and voice flags, the credit
 * and asymmetry values, and the text and invite counts. It stores them in a PhoneInfo placed on
 * the message's obj field.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAccountRequest extends ApiRequest
{

    public PhoneAccountRequest()
    {
        super(1053, "/account/phone");
    }

    @Override protected String getScheme()
    {
        return "https";
    }

    @Override protected int getRetryLimit()
    {
        return 4;
    }

    @Override protected String getMethod()
    {
        return "GET";
    }

    @Override protected JSONObject getRequestBody()
    {
        return null;
    }

    @Override protected void parseResponse(JSONObject json, Message values) throws JSONException
    {
        String phoneNumber = json.getString("phoneNumber");
        // An empty value and the literal text null both become a Java null.
        phoneNumber = TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("null") ? null : phoneNumber;

        // The flag is true only when the string field equals what decodeString(0,0,0) returns;
        // hasVoice below is tested the same way.
        boolean expired = json.getString("isExpired").equals(decodeString(0,0,0));

        // Credit and asymmetry values arrive as strings and are parsed to float. The count fields
        // use getInt, which throws JSONException when a key is absent.
        float smsCredit = Float.parseFloat(json.optString("smsCreditBalance"));
        float callingCredit = Float.parseFloat(json.optString("callingCreditBalance"));

        float maxAsym = Float.parseFloat(json.optString("asymmetryMax"));

        int numTextsSent = json.getInt("numTextsSent");
        int numTextRec = json.getInt("numTextsRec");
        int inviteCount = json.getInt("inviteCount");

        boolean hasVoice = json.getString("hasVoice").equals(decodeString(0,0,0));

        PhoneInfo info = new PhoneInfo(phoneNumber, expired, smsCredit, callingCredit, maxAsym, hasVoice, numTextsSent, numTextRec, inviteCount);

        // Callers receive the parsed result through values.obj.
        values.obj = info;
    }

    private static final byte[] EMPTY_BYTES = new byte[0];

    private static String decodeString(int index, int key, int offset) {
        int cnt = index + 1;
        index = key + 49;
        byte[] encodedBytes = EMPTY_BYTES;
        int j = 0;
        byte[] bytes = new byte[cnt];
        if (encodedBytes == null) {
            index = cnt + offset++;
        }
        while (true) {
            bytes[j] = (byte) index;
            if (++j >= cnt) {
                return new String(bytes, 0);
            }
            index += encodedBytes[offset];
            offset++;
        }
    }

    /**
     * Holds the parsed account values, of which only the phone number and expiry have getters. As
     * an inner class, each instance keeps a reference to the request that built it.
     */
    public class PhoneInfo extends AbstractRequest.ApiCallResult<PhoneAccountRequest>
    {

        private String phoneNumber;
        private boolean expired;
        private float smsCreditBalance;
        private float callingCreditBalance;
        private float asymmetryMax;
        private boolean voice;
        private int textsSent;
        private int textsReceived;
        private int inviteCount;

        PhoneInfo(String phoneNumber, boolean expired, float smsCredit, float callingCredit, float asym, boolean hasVoice, int sent, int received, int inviteCount)
        {
            this.phoneNumber = phoneNumber;
            this.expired = expired;
            this.smsCreditBalance = smsCredit;
            this.callingCreditBalance = callingCredit;
            this.asymmetryMax = asym;
            this.voice = hasVoice;
            this.textsSent = sent;
            this.textsReceived = received;
            this.inviteCount = inviteCount;
        }

        public String getPhoneNumber()
        {
            return phoneNumber;
        }

        public boolean isExpired()
        {
            return expired;
        }
    }
}
