/*
 * Fetches invite text from the server over an authenticated-capable HTTPS GET. It targets
 * /invite/inviteText2 when groupAdd is set and /invite/inviteText otherwise. The request works
 * either for one phone number or, through the second constructor, with no number and an optional
 * URL-only flag. The body carries only the parameters that are set. parseResponse wraps the
 * returned text and send type, together with this request's number, source and intent, into an
 * InviteTextResponse placed in msg.obj.
 */
package unnamed;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInviteTextRequest extends ApiRequest {

	private String phoneNumber;
	private boolean groupAdd;
	/**
	 * Held as 1 or 0 and sent in the body only when it is 1.
	 */
	private int onlyUrl;
	/**
	 * Set to 10 by the phone-number constructor and 9 by the other one, then copied into the
	 * response so handlers can tell the two apart.
	 */
	private int source;
	private Intent intent;

	public enum InviteSendType {
		TYPE_SERVER,
		TYPE_CLIENT
	}

	public class InviteTextResponse extends AbstractRequest.ApiCallResult<PhoneInviteTextRequest> {
		private String messageBody;
		private InviteSendType inviteType;
		private String phoneNumber;
		private int source;
		private Intent intent;

		public InviteTextResponse(String inviteMessageBody, InviteSendType type, String phoneNumber, int source, Intent intent) {
			this.messageBody = inviteMessageBody;
			this.inviteType = type;
			this.phoneNumber = phoneNumber;
			this.source = source;
			this.intent = intent;
		}

		public String getPhoneNumber(){
			return phoneNumber;
		}

		public String getMessageBody() {
			return messageBody;
		}

		public InviteSendType getInviteType() {
			return inviteType;
		}

		public Intent getIntent() {
			return intent;
		}

		@Override
		public String toString() {
			return "Response [inviteMessageBody=" + messageBody + ", inviteType=" + inviteType + "]";
		}

		public int getSource(){
			return source;
		}
	}

	public PhoneInviteTextRequest(String phoneNumber,boolean groupAdd) {
		super(1079, groupAdd ? "/invite/inviteText2" : "/invite/inviteText");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), " phone number is empty !");
		Assertions.check(DebugFlags.enabled && IoUtils.AvatarLoader.isValidPhoneNumber(phoneNumber), " Not a phone number !");
		this.phoneNumber = phoneNumber;
		setRequiresAuth(true);
		this.source = 10;
		this.groupAdd = groupAdd;
	}

	/**
	 * No phone number is given here, so phoneNumber stays null, the body omits recipientId and the
	 * response's phone number is null.
	 */
	public PhoneInviteTextRequest(boolean onlyUrl,boolean groupAdd) {
		super(1079, groupAdd ? "/invite/inviteText2" : "/invite/inviteText");
		this.source = 9;
		if (onlyUrl) {
			this.onlyUrl = 1;
		}
		else {
			this.onlyUrl = 0;
		}
		this.groupAdd = groupAdd;
	}

	public void setOnlyUrl(boolean onlyUrl) {
		this.onlyUrl = onlyUrl ? 1 : 0;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getRequestType() {
		return 4;
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}

	@Override
	protected JSONObject buildRequestBody() throws JSONException {
		JSONObject json = new JSONObject();
		// TextUtils.isEmpty treats null and "" alike, so a request built without a number sends no
		// recipientId.
		if (!TextUtils.isEmpty(phoneNumber)) {
			json.put("recipientId", phoneNumber);
		}
		if (this.onlyUrl==1) {
			json.put("onlyUrl",1);
		}
		if (groupAdd){
			json.put("purpose","groupAdd");
		}
		return json;
	}

	@Override
	protected void parseResponse(JSONObject json, Message msg) {

		// Any sendType other than exactly "server", including a missing one, is treated as
		// client-side sending.
		InviteSendType sendType = "server".equals(json.optString("sendType")) ? InviteSendType.TYPE_SERVER : InviteSendType.TYPE_CLIENT;
		Assertions.check(DebugFlags.enabled && source > 0, "from not initialized!");
		// The text key depends on groupAdd: "text" for the group endpoint and "body" otherwise.
		// optString returns "" when the key is absent.
		msg.obj = new InviteTextResponse(json.optString(this.groupAdd?"text":"body"), sendType, this.phoneNumber, this.source, this.intent);
	}

	/**
	 * The intent is never sent to the server; it only rides along into InviteTextResponse, so it
	 * must be set before the response is parsed.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
