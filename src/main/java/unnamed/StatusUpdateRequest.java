/*
 * POSTs status changes for messages, calls and voicemails to /communications/status. Each list
 * pairs a server-side id with a state enum. buildBody turns every pair into an object carrying the
 * enum's one-letter status and groups them into three arrays. parseResponse ignores the reply body
 * and returns the same three lists wrapped in StatusUpdateData. Each enum maps its numeric state
 * codes to constants and to status letters, and calls Checks.require(false) on unknown codes.
 */
package unnamed;

import android.os.Message;
import android.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdateRequest extends ApiRequest {

	/**
	 * All three lists must be non-null, because buildBody calls isEmpty on each one.
	 */
	private List<Pair<String, MessageState>> messageStates;
	private List<Pair<String, CallState>> callStates;
	private List<Pair<String, VoicemailState>> voicemailStates;

	/**
	 * Enum containing message states supported by {@link StatusUpdateRequest}.
	 * 
	 */
	public enum MessageState {

		MESSAGE_STATE_DELETED(108),
		MESSAGE_STATE_IN_NEW(105),
		MESSAGE_STATE_IN_READ(106);

		private int state;

		private MessageState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		/**
		 * 
		 * @param state
		 * @return the matching state, or null if unknown
		 */
		public static MessageState getFromState(int state) {

			// For example, 106 gives MESSAGE_STATE_IN_READ. An unknown code triggers
			// Checks.require(false) and then returns null if that call returns.
			switch (state) {
			case 105: {
				return MESSAGE_STATE_IN_NEW;
			}
			case 106: {
				return MESSAGE_STATE_IN_READ;
			}
			case 108: {
				return MESSAGE_STATE_DELETED;
			}
			default: {
				Checks.require(false, "unknown state: " + state);

			}

			}
			return null;
		}

		public String getStatusFromState() {
			// The letters are 105 "U", 106 "R" and 108 "D". Every constant holds one of these
			// codes, so the default branch is not reached through the enum's own values.
			switch (state) {
			case 105: {
				return "U";
			}
			case 106: {
				return "R";
			}
			case 108: {
				return "D";
			}
			default: {
				Checks.require(false, "unknown message state: " + state);

			}

			}
			return null;
		}
	}

	/**
	 * Enum containing call states supported by {@link StatusUpdateRequest}.
	 * 
	 */
	public enum CallState {

		CALL_STATE_IN_NEW(221),
		CALL_STATE_SEEN(223),
		CALL_STATE_DELETED(222);

		private int callState;

		private CallState(int callState) {
			this.callState = callState;
		}

		public int getState() {
			return callState;
		}

		/**
		 * 
		 * @param state
		 * @return the matching state, or null if unknown
		 */
		public static CallState getFromState(int state) {

			// Call codes map as 221 NEW, 222 DELETED and 223 SEEN; the constants are declared in a
			// different order from their numbers.
			switch (state) {
			case 221: {
				return CALL_STATE_IN_NEW;
			}
			case 223: {
				return CALL_STATE_SEEN;
			}
			case 222: {
				return CALL_STATE_DELETED;
			}
			default: {
				Checks.require(false, "unknown state: " + state);

			}

			}
			return null;
		}

		public String getStatusFromState() {
			// The letters differ from the message letters: 221 "N", 223 "S" and 222 "D".
			switch (callState) {
			case 221: {
				return "N";
			}
			case 223: {
				return "S";
			}
			case 222: {
				return "D";
			}
			default: {
				Checks.require(false, "unknown state: " + callState);

			}

			}
			return null;
		}
	}

	/**
	 * Enum containing voicemail states supported by {@link StatusUpdateRequest}.
	 * 
	 */
	public enum VoicemailState {
		/**
		 * Voicemail codes run downward: NEW is 253, REVIEWED 252 and DELETED 251.
		 */
		VOICEMAIL_STATE_NEW(253),
		VOICEMAIL_STATE_REVIEWED(252),
		VOICEMAIL_STATE_DELETED(251);

		private int voicemailState;

		private VoicemailState(int voicemailState) {
			this.voicemailState = voicemailState;
		}

		public int getState() {
			return voicemailState;
		}

		/**
		 * 
		 * @param state
		 * @return the matching state, or null if unknown
		 */
		public static VoicemailState getFromState(int state) {

			switch (state) {
			case 253: {
				return VOICEMAIL_STATE_NEW;
			}
			case 252: {
				return VOICEMAIL_STATE_REVIEWED;
			}
			case 251: {
				return VOICEMAIL_STATE_DELETED;
			}
			default: {
				Checks.require(false, "unknown state: " + state);

			}

			}
			return null;
		}

		public String getStatusFromState() {
			// These use the same letters as messages: new gives "U", reviewed "R" and deleted "D".
			switch (voicemailState) {
			case 253: {
				return "U";
			}
			case 252: {
				return "R";
			}
			case 251: {
				return "D";
			}
			default: {
				Checks.require(false, "unknown state: " + voicemailState);

			}

			}
			return null;
		}
	}

	/**
	 * Holds the states that were sent with the status update request.
	 * 
	 */
	public class StatusUpdateData {
		private List<Pair<String, MessageState>> messageStates;
		private List<Pair<String, CallState>> callStates;
		private List<Pair<String, VoicemailState>> voicemailStates;

		/**
		 * Constructor.
		 * 
		 * @param messageStates
		 *            message states that are going to be updated
		 * @param callStates
		 *            call states that are going to be updated
		 * @param voicemailStates
		 *            voicemail states that are going to be updated
		 */
		public StatusUpdateData(List<Pair<String, MessageState>> messageStates,
				List<Pair<String, CallState>> callStates,
				List<Pair<String, VoicemailState>> voicemailStates) {
			this.messageStates = messageStates;
			this.callStates = callStates;
			this.voicemailStates = voicemailStates;
		}

		public List<Pair<String, MessageState>> getMessageStates() {
			return messageStates;
		}

		public List<Pair<String, CallState>> getCallStates() {
			return callStates;
		}

		public List<Pair<String, VoicemailState>> getVoicemailStates() {
			return voicemailStates;
		}
	}

	public StatusUpdateRequest(List<Pair<String, MessageState>> messageStates,
			List<Pair<String, CallState>> callStates, List<Pair<String, VoicemailState>> voicemailStates) {
		super(1074, "/communications/status");

		this.messageStates = messageStates;
		this.callStates = callStates;
		this.voicemailStates = voicemailStates;
	}

	@Override
	protected String getScheme() {
		return "https"; //$NON-NLS-1$
	}

	@Override
	protected int getRetryCount() {
		return 4;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected JSONObject buildBody() throws JSONException {
		JSONObject requestBodyData = new JSONObject();

		JSONArray messagesArray = new JSONArray();
		// The isEmpty check only skips the loop; an empty array is still written, so the body
		// always has all three keys. For example, one pair ("m1", IN_READ) with empty call and
		// voicemail lists gives
		// {"messages":[{"messageId":"m1","messageStatus":"R"}],"calls":[],"voicemails":[]}.
		if (!messageStates.isEmpty()) {

			for (Pair<String, MessageState> messageState : messageStates) {

				JSONObject messageData = new JSONObject();
				messageData.put("messageId", messageState.first);
				messageData.put("messageStatus", messageState.second.getStatusFromState());

				messagesArray.put(messageData);
			}
		}
		requestBodyData.put("messages", messagesArray);

		JSONArray callsArray = new JSONArray();
		if (!callStates.isEmpty()) {

			for (Pair<String, CallState> callState : callStates) {

				JSONObject callData = new JSONObject();
				// Calls use the keys "id" and "status", voicemails use "vmId" and "status", and
				// messages use "messageId" and "messageStatus".
				callData.put("id", callState.first);
				callData.put("status", callState.second.getStatusFromState());

				callsArray.put(callData);
			}
		}
		requestBodyData.put("calls", callsArray);

		JSONArray voicemailsArray = new JSONArray();
		if (!voicemailStates.isEmpty()) {

			for (Pair<String, VoicemailState> voicemailState : voicemailStates) {

				JSONObject voicemailData = new JSONObject();
				voicemailData.put("vmId", voicemailState.first);
				voicemailData.put("status", voicemailState.second.getStatusFromState());

				voicemailsArray.put(voicemailData);
			}
		}
		requestBodyData.put("voicemails", voicemailsArray);

		return requestBodyData;
	}

	@Override
	protected void parseResponse(JSONObject responseJsonObj, Message responseMessage) {
		// The response JSON is not read; the result is built from the lists this request was
		// created with.
		responseMessage.obj = new StatusUpdateData(messageStates, callStates, voicemailStates);
	}
}
