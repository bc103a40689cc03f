/*
 * Sends an invite message to one phone number as an authenticated HTTPS POST to /invite/send. The
 * number and message go in the JSON body as recipientId and message, and nothing from the response
 * is parsed.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInviteRequest extends ApiRequest {

	private String phoneNumber;
	private String inviteMessage;

	public SendInviteRequest(String phoneNumber, String inviteMessage) {
		super(1081, "/invite/send");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), " phone number is empty !");
		Assertions.check(DebugFlags.enabled && IoUtils.AvatarLoader.isValidPhoneNumber(phoneNumber), " Not a phone number !");
		// Compares the number with its normalized form, so a number passes only if normalize would
		// leave it unchanged.
		Assertions.check(DebugFlags.enabled && IoUtils.AvatarLoader.normalize(phoneNumber).equals(phoneNumber) , " Invalid address format ! (not E164)");
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(inviteMessage), " Invite Message is empty !");
		this.phoneNumber = phoneNumber;
		this.inviteMessage = inviteMessage;
		setRequiresAuth(true);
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
		return "POST";
	}

	public String getInviteMessage() {
		return this.inviteMessage;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	@Override
	protected JSONObject buildRequestBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("recipientId", phoneNumber);
		json.put("message", inviteMessage);

		return json;
	}

	@Override
	protected void parseResponse(JSONObject json, Message msg) {

	}
}
