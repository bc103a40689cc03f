/*
 * Builds and parses an authenticated HTTPS POST that sends one message to a recipient. The
 * constructor picks the international or rich send path and stores the fields. buildJson turns
 * them into the body, and parseResponse turns the reply into a SendMessageResult placed in the
 * Message's obj. Only sendAsSms can change after construction, through setSendAsSms, and it is
 * sent only when allowSms was set.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import unnamed.CommunicationsRequest.ContentAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendRequest extends ApiRequest {

	private long internalId;

	private final boolean allowSms;
	private boolean sendAsSms;
	private final boolean international;
	private final boolean videoMessage;
	private final boolean skinnyText;
	/**
	 * False when the recipient type is exactly "instagram"; then buildJson leaves out the preview
	 * and media fields.
	 */
	private boolean notInstagram;

	private RichMessageBase account;
	private JSONObject payload;
	private ContentAttributes attributes;
	private String previewMediaId;
	private List<String> mediaIds;
	private String recipientAddress;
	private String recipientType;

	public MessageSendRequest(long internalId, RichMessageBase account, JSONObject payload, ContentAttributes attributes, String previewMediaId,
							  List<String> mediaIds, String recipientAddress, String recipientType, boolean international) {
		// Short form: allowSms, sendAsSms, videoMessage and skinnyText are all false. No sendAsSms
		// field is sent, and an international request gets the purpose "international-text".
		this(internalId, account, payload, attributes, previewMediaId, mediaIds, recipientAddress, recipientType, false, false, international, false, false);
	}

	public MessageSendRequest(long internalId, RichMessageBase account, JSONObject payload, ContentAttributes attributes, String previewMediaId,
		List<String> mediaIds, String recipientAddress, String recipientType, boolean allowSms, boolean sendAsSms, boolean international, boolean videoMessage, boolean skinnyText) {
		super(1072, international ? "/communications/international/send" : "/communications/rich/send");

		this.allowSms = allowSms;
		this.sendAsSms = sendAsSms;
		this.international = international;
		this.videoMessage = videoMessage;
		this.skinnyText = skinnyText;

		Assertions.check(DebugFlags.enabled && internalId >= 0, "invalid internal id: " + internalId);
		Assertions.check(DebugFlags.enabled && payload != null, "payload is empty!");
		Assertions.check(DebugFlags.enabled && attributes != null, "attributes are null");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(recipientAddress), "recipient address is empty!");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(recipientType), "recipient type is empty!");

		this.internalId = internalId;
		this.account = account;
		this.payload = payload;
		this.attributes = attributes;
		this.previewMediaId = previewMediaId;
		this.mediaIds = mediaIds;
		this.recipientAddress = recipientAddress;
		this.recipientType = recipientType;
		notInstagram = !"instagram".equals(recipientType);

		// The lang parameter, taken from the default locale (e.g. "en"), is added only on the rich
		// path, never on the international one.
		if (!international) {
			addParameter("lang", Locale.getDefault().getLanguage());

		}

		setAuthenticated(true);
	}

	@Override
	protected String getProtocol() {
		return "https";
	}

	@Override
	protected int getRequestType() {
		return 4;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected JSONObject buildJson() throws JSONException {
		JSONObject out = new JSONObject();
		// The payload goes in as its JSON text, so the body holds a string field rather than a
		// nested object.
		out.put("payload", payload.toString());

		out.put("attributes", attributes.toJson());
		if(notInstagram) {
			out.put("previewMediaId", previewMediaId);
			// A null list and an empty list both become an empty array, so the field is present
			// for every non-instagram recipient.
			out.put("mediaIds",
					(mediaIds != null && mediaIds.size() > 0) ?
							new JSONArray(mediaIds) :
							new JSONArray()
			);
		}
		out.put("recipientAddressType", recipientType);
		out.put("recipientAddress", recipientAddress);

		if (allowSms) {
			// Sent as 1 or 0 rather than a boolean; omitted when allowSms is false, whatever
			// sendAsSms holds.
			out.put("sendAsSms", sendAsSms ? 1:0);
		}

		if (international) {
			// Video takes precedence over skinny text: with both flags true the purpose is
			// "video-message".
			String purpose = "international-text";

			if (videoMessage)
				purpose = "video-message";
			else if (skinnyText)
				purpose = "skinny-international-text";
			out.put("purpose", purpose);
		}

		return out;
	}

	@Override
	protected void parseResponse(JSONObject json, Message msg) throws JSONException, BatchException {
		// now and msgId are required, and getString throws JSONException when either is missing;
		// the opt fields fall back to an empty string.
		String nowStr = json.getString("now");
		String infoMessage = json.optString("infoMessage");
		String text = json.optString("text");
		long now;

		try {
			now = IoUtils.TimeFormat.parseFullTimestamp(nowStr);
		} catch (ParseException pe) {
			// A now value that does not parse is rethrown as BatchException, carrying the
			// ParseException.
			throw new BatchException(pe);
		}

		String error = json.optString("error");
		String messageId = json.getString("msgId");

		TextUtils.isEmpty(infoMessage);
		TextUtils.isEmpty(error);

		SendMessageResult result = new SendMessageResult(now, messageId, text, infoMessage, error);

		// Callers read the result from msg.obj once this returns.
		msg.obj = result;
	}

	public void setSendAsSms(boolean sendAsSms) {
		this.sendAsSms = sendAsSms;
	}

	public long getInternalId() {
		return internalId;
	}

	public boolean isInternational() {
		return this.international;
	}

	public RichMessageBase getAccount() {
		return account;
	}

	public String getRecipientType() {
		return recipientType;
	}

	/**
	 * Holds the parsed reply; sentTime is the server's now value as parsed by IoUtils.TimeFormat.
	 */
	public class SendMessageResult extends ApiCallResult<SendTextRequest> {

		private Long sentTime;
		private String messageId;
		private String text;
		private String infoMessage;
		private String error;

		public SendMessageResult(Long sentTime, String messageId, String text, String infoMessage, String error) {
			this.sentTime = sentTime;
			this.messageId = messageId;
			this.infoMessage = infoMessage;
			this.error = error;
			this.text = text;
		}

		public Long getSentTime() {
			return sentTime;
		}

		public String getMessageId() {
			return messageId;
		}

		public String getText() {
			return text;
		}
	}

}
