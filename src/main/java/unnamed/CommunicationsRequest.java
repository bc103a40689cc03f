/*
 * Builds a sync request to the "/communications" endpoint and defines the codes and model objects
 * for the chat items it handles. Nested enums map server string codes to constants, each with a
 * fromString lookup that scans values(); every lookup except ReadStatus reports unknown codes
 * through Checks.require. Rich messages carry ContentAttributes that are read from and written to
 * JSON, and the group variants wrap an existing message by copying its fields and adding a group
 * id. All message types extend ChatItem, whose ordering puts simple messages with a failed message
 * id last and otherwise sorts by time. The request body lists each selected applet's content type
 * with every version it supports.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationsRequest extends MessageSyncRequest {

	/**
	 * Holds the value passed to the constructor; a value of 0 or less sends no since parameter but
	 * is still returned by getSinceTime.
	 */
	private long sinceTime = 0;


	public enum DeliveryMethod{
		ONNET("onnet"),
		OFFNET("offnet");
		private String code;
		DeliveryMethod(final String code){
			this.code = code;
		}

		/**
		 * Scans values() and compares codes with equals, so a null code never matches and falls
		 * through to the check. If Checks.require returns, the caller gets null.
		 */
		public static DeliveryMethod fromString(final String code) {
			for (DeliveryMethod method : DeliveryMethod.values()) {
				if (method.getCode().equals(code)) {
					return method;
				}
			}
			Checks.require(false, "unknown delivery method: " + code);
			return null;
		}

		String getCode() {
			return code;
		}
	}

	/**
	 * MessageStatus.
	 * enum {SENT,DELIVERED,READ,UNREAD,FAILED,DELETED,EXPIRED,NOT DELIVERED,REJECTED},
	 */
	public enum MessageStatus {
		SENT("sent"), DELIVERED("delivered"), READ("read"), UNREAD("unread"), FAILED("failed"),
		DELETED("deleted"), EXPIRED("expired"), NOT_DELIVERED("not delivered"), REJECTED("rejected");
		private String code;
		MessageStatus(final String code){
			this.code = code;
		}

		/**
		 * Works the same way as DeliveryMethod.fromString, and matching is exact and
		 * case-sensitive, so "not delivered" must include its space.
		 */
		public static MessageStatus fromString(final String code) {
			for (MessageStatus status : MessageStatus.values()) {
				if (status.getCode().equals(code)) {
					return status;
				}
			}
			Checks.require(false, "unknown message status: " + code);
			return null;
		}

		String getCode() {
			return code;
		}
	};


	/**
	 * AddressType
	 *
	 * enum {pn, rn, instagram, group, on, userId, un, of}
	 */
	public enum AddressType {
		/**
		 * Constant names and codes differ here: OFFNET carries "on" and OFF_NET carries "of", and
		 * resolveRecipient recognizes only OFF_NET.
		 */
		PN("pn"), RN("rn"), INSTAGRAM("instagram"), GROUP("group"), OFFNET("on"),USERID("userId"),
		USERNAME("un"),OFF_NET("of");

		private String code;
		AddressType(final String code) {
			this.code = code;
		}

		/**
		 * An unknown code reaches Checks.require, and null is returned if that call returns.
		 */
		public static AddressType fromString(final String code) {
			for (AddressType addressType : AddressType.values()) {
				if (addressType.getCode().equals(code)) {
					return addressType;
				}
			}
			Checks.require(false, "unknown AccountAddressType: " + code);
			return null;
		}

		public String getCode() {
			return code;
		}
	}


	/**
	 * ReadStatus
	 *
	 * enum {R,U,D}
	 */
	public enum ReadStatus{
		READ("R"), UNREAD("U"), DELETED("D");

		private String code;
		ReadStatus(final String code) {
			this.code = code;
		}

		/**
		 * Unknown codes fall back to READ.
		 */
		public static ReadStatus fromString(final String code) {
			// A null code also falls through to READ, because equals(null) is false for every
			// constant.
			for (ReadStatus readStatus : ReadStatus.values()) {
				if (readStatus.getCode().equals(code)) {
					return readStatus;
				}
			}
			return READ;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * CaptionType
	 *
	 * enum {"A","U","F","R","S"}
	 */
	public enum CaptionType{
		APPLICATON("A"), USER("U"), FIRST_LOGIN("F"), REGISTRATION("R"),
		SYSTEM("S");

		private String code;
		CaptionType(final String code) {
			this.code = code;
		}

		/**
		 * Called by ContentAttributes.fromJson, so an unknown caption code there ends in
		 * Checks.require and, if that returns, a null captionType.
		 */
		public static CaptionType fromString(final String code) {
			for (CaptionType captionType : CaptionType.values()) {
				if (captionType.getCode().equals(code)) {
					return captionType;
				}
			}
			Checks.require(false, "unknown AccountAddressType: " + code);
			return null;
		}

		public String getCode() {
			return code;
		}
	}


	/**
	 * ParticipantType
	 *
	 * enum {userId, phone, email, instagram, group, un, username}
	 */
	public enum ParticipantType {
		USER_ID(10, "userId"),
		PHONE(11, "phone"),
		EMAIL(12, "email"),
		INSTAGRAM(13, "instagram"),
		GROUP(14, "group"),
		USERNAME(14,"un"),
		USERNAME_NOT_EXPOSED(14,"username");
		private String code;
		/**
		 * The integer form used by fromDbCode. Code 14 is shared by GROUP, USERNAME and
		 * USERNAME_NOT_EXPOSED, so fromDbCode(14) always yields USERNAME.
		 */
		private int dbCode;
		ParticipantType(final int dbCode, final String code) {
			this.code = code;
			this.dbCode = dbCode;
		}

		public static ParticipantType fromString(final String code) {
			for (ParticipantType type : ParticipantType.values()) {
				if (type.getCode().equals(code)) {
					// Both "un" and "username" resolve to USERNAME, so this method never returns
					// USERNAME_NOT_EXPOSED; for example, fromString("username") gives USERNAME,
					// whose code is "un".
					return type == USERNAME_NOT_EXPOSED ? ParticipantType.USERNAME : type;
				}
			}
			Checks.require(false, "unknown message recipient/sender type: " + code);
			return null;
		}

		/**
		 * Maps codes 10 to 14 back to constants. Any other code triggers Checks.require and, if
		 * that returns, falls back to PHONE.
		 */
		public static ParticipantType fromDbCode(final int dbCode) {
			switch(dbCode){
				case 10:
					return ParticipantType.USER_ID;
				case 11:
					return ParticipantType.PHONE;
				case 12:
					return ParticipantType.EMAIL;
				case 13:
					return ParticipantType.INSTAGRAM;
				case 14:
					return ParticipantType.USERNAME;
				default:
					Checks.require(false, "unknown message recipient/sender type: " + dbCode);
			}

			return ParticipantType.PHONE;
		}

		public String getCode() {
			return code;
		}

		public int getDbCode() {
			return dbCode;
		}
	}


	/**
	 * MessageType
	 *
	 * enum {normal, rich, system, html, error, info}
	 */
	public enum MessageType{
		NORMAL("normal"), RICH("rich"), SYSTEM("system"),HTML("html"), ERROR("error"), INFO("info");

		private String code;
		MessageType(final String code) {
			this.code = code;
		}

		/**
		 * Reads the code field directly because this enum has no getCode. An unknown string ends
		 * in Checks.require and then null.
		 */
		public static MessageType fromString(final String code) {
			for (MessageType type : MessageType.values()) {
				if (type.code.equals(code)) {
					return type;
				}
			}
			Checks.require(false, "unknown message type: " + code);
			return null;
		}
	}

	/**
	 * One typed address of a participant; resolveRecipient chooses among a list of these.
	 */
	public static class RecipientAddress {
		private AddressType type;
		private String value;

		public RecipientAddress(final AddressType type, final String value) {
			this.type = type;
			this.value = value;
		}

		public AddressType getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}


	/**
	 * ContentAttributes:{ "contentType": {CT1},
	 * 						"contentVersion": [CT Version1],
	 * 						"captionText": {CT1 display text},
	 * 						"captionType": {CT1 caption type},
	 * 						"maxDisplayDuration" : seconds
	 * 						}
	 */
	public static class ContentAttributes {

		private String contentType;
		private int contentVersion;
		private String captionText;
		private CaptionType captionType;
		private double maxDisplayDuration;

		public ContentAttributes(final String contentType, final int contentVersion,
								 final String captionText, final CaptionType captionType,
								 final double maxDisplayDuration) {
			// The checks cover a non-empty content type, a version of at least 1 and a non-null
			// caption type; captionText and maxDisplayDuration are not checked.
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(contentType), "empty content type");
			Assertions.check(DebugFlags.enabled && contentVersion > 0, "invalid content version: " + contentVersion);
			Assertions.check(DebugFlags.enabled && captionType != null, "null captionType");
			this.contentType = contentType;
			this.contentVersion = contentVersion;
			this.captionText = captionText;
			this.captionType = captionType;
			this.maxDisplayDuration = maxDisplayDuration;
		}

		public static ContentAttributes fromJson(final JSONObject json) throws JSONException {
			// getString and getInt throw JSONException when a key is absent, so the first four
			// fields are required. maxDisplayDuration is optional, and optDouble gives NaN when it
			// is missing.
			final String contentType = json.getString("contentType");
			final int contentVersion = json.getInt("contentVersion");
			final String captionText = json.getString("captionText");
			final CaptionType captionType = CaptionType.fromString(json.getString("captionType"));
			final double maxDisplayDuration = json.optDouble("maxDisplayDuration");

			return new ContentAttributes(contentType, contentVersion, captionText, captionType, maxDisplayDuration);
		}

		public JSONObject toJson() throws JSONException {
			final JSONObject object = new JSONObject();
			object.put("contentType", contentType);
			object.put("contentVersion", contentVersion);
			object.put("captionText", captionText);
			// captionType must be non-null here, or getCode() throws NullPointerException.
			object.put("captionType", captionType.getCode());
			// Durations that are zero, negative or NaN are written as 0, because NaN > 0 is false.
			// For example, a missing duration parsed as NaN is written back as 0.
			object.put("maxDisplayDuration", maxDisplayDuration > 0 ? maxDisplayDuration : 0);
			return object;
		}

		public String getContentType() {
			return contentType;
		}

		public int getContentVersion() {
			return contentVersion;
		}

		public String getCaptionText() {
			return captionText;
		}

		public CaptionType getCaptionType() {
			return captionType;
		}

		public double getMaxDisplayDuration() {
			return maxDisplayDuration;
		}
	}

	public static class RichMessageAttributes extends ContentAttributes {

		/** Optional; when set, {@link GroupRichMessage} maps it to a {@link GroupEventType}. */
		private String messageType;

		public RichMessageAttributes(String contentType, int contentVersion, String captionText,
			CaptionType captionType, double maxDisplayDuration, String messageType) {
			super(contentType, contentVersion, captionText, captionType, maxDisplayDuration);
			this.messageType = messageType;
		}

		/**
		 * Parses the shared fields through ContentAttributes.fromJson and copies them into a new
		 * instance. optString yields an empty string when messageType is absent, and
		 * GroupRichMessage treats that as no event.
		 */
		public static RichMessageAttributes fromJsonWithMessageType(final JSONObject json) throws JSONException {
			final ContentAttributes attributes = ContentAttributes.fromJson(json);
			final String messageType = json.optString("messageType");
			return new RichMessageAttributes(attributes.getContentType(), attributes.getContentVersion(),
				attributes.getCaptionText(), attributes.getCaptionType(), attributes.getMaxDisplayDuration(),
				messageType);
		}

		public String getMessageType() {
			return messageType;
		}
	}

	/**
	 * A chat item carrying a payload, sender and recipient address lists, media URLs and
	 * ContentAttributes. getItemHolderType returns RICH_MESSAGE here, and the group subclass
	 * overrides it.
	 */
	public static class RichMessage extends ChatItem{
		private String id;
		private String payload;
		private String subscript;
		private String senderName;

		/**
		 * The address lists and the media URL list are stored by reference as passed in, not
		 * copied.
		 */
		private List<RecipientAddress> senderAddressList;
		private List<RecipientAddress> recipientAddressList;

		private MessageType type;

		private ReadStatus status;

		private ContentAttributes attributes;

		private String previewMediaUrl;

		private List<String> mediaUrlsList;

		private long time;
		private boolean flagged;


		public RichMessage(String id, String payload, String subscript, String senderName,
			List<RecipientAddress> senderAddressList, List<RecipientAddress> recipientAddressList,
			MessageType type, ReadStatus status, ContentAttributes attributes,
			String previewMediaUrl, List<String> mediaUrlsList, long time, boolean flagged) {
			// The time goes both to ChatItem and to this class's own time field, which getTime() reads.
			super(time);

			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(id), "empty id!");
			Assertions.check(DebugFlags.enabled && type != null, "null type");
			Assertions.check(DebugFlags.enabled && status != null, "null status");
			Assertions.check(DebugFlags.enabled && attributes != null, "null attributes");
			Assertions.check(DebugFlags.enabled && time > 0, "invalid time: " + time);

			this.id = id;
			this.payload = payload;
			this.subscript = subscript;
			this.senderName = senderName;
			this.senderAddressList = senderAddressList;
			this.recipientAddressList = recipientAddressList;
			this.type = type;
			this.status = status;
			this.attributes = attributes;
			this.previewMediaUrl = previewMediaUrl;
			this.mediaUrlsList = mediaUrlsList;
			this.time = time;
			this.flagged = flagged;
		}

		public String getId() {
			return id;
		}

		public String getPayload() {
			return payload;
		}

		public String getSubscript() {
			return subscript;
		}

		public String getSenderName() {
			return senderName;
		}

		public List<RecipientAddress> getSenderAddressList() {
			return senderAddressList;
		}

		public List<RecipientAddress> getRecipientAddressList() {
			return recipientAddressList;
		}

		public MessageType getType() {
			return type;
		}

		public ReadStatus getStatus() {
			return status;
		}

		public ContentAttributes getAttributes() {
			return attributes;
		}

		public String getPreviewMediaUrl() {
			return previewMediaUrl;
		}

		public List<String> getMediaUrlsList() {
			return mediaUrlsList;
		}

		@Override
		public long getTime() {
			return time;
		}

		public boolean isFlagged() {
			return flagged;
		}

		@Override
		public ItemHolderType getItemHolderType() {
			return ItemHolderType.RICH_MESSAGE;
		}

		/** @return recipient address pair: first part of the pair is value,
		 * 			second part is AddressType */
		public Pair<String, AddressType> resolveRecipient(List<RecipientAddress> recipientIdList) {
			String recipientId = null;
			AddressType recipientType = null;

			Assertions.check(DebugFlags.enabled && recipientIdList.size() > 0, "invalid recipientIdList size:");
			// A single address is returned as given, whatever its type, so GROUP or OFFNET pass
			// here even though the multi-address branch rejects them.
			if (recipientIdList.size() == 1) {
				recipientId = recipientIdList.get(0).getValue();
				recipientType = recipientIdList.get(0).getType();

			} else {
				String pnRecipient = null;
				String rnRecipient = null;
				String igRecipient = null;
				String userIdRecipient = null;
				String usernameRecipient = null;
				String offnetRecipient = null;
				// Keeps one value per type, and a repeated type overwrites the earlier value.
				// GROUP and OFFNET ("on") fall to the else branch.
				for (RecipientAddress addr : recipientIdList) {
					if (addr.getType() == AddressType.PN) {
						pnRecipient = addr.getValue();
					} else if (addr.getType() == AddressType.RN) {
						rnRecipient = addr.getValue();
					} else if (addr.getType() == AddressType.INSTAGRAM) {
						igRecipient = addr.getValue();
					} else if (addr.getType() == AddressType.USERID) {
						userIdRecipient = addr.getValue();
					} else if (addr.getType() == AddressType.USERNAME) {
						usernameRecipient = addr.getValue();
					} else if (addr.getType() == AddressType.OFF_NET) {
						offnetRecipient = addr.getValue();
					} else {
						Checks.require(false, "invalid address type: " + addr.getType());
					}
				}
				// priority: username, pn, rn, instagram, userId, off-net
				if(!TextUtils.isEmpty(usernameRecipient)) {
					recipientId = usernameRecipient;
					recipientType = AddressType.USERNAME;
				} else if (!TextUtils.isEmpty(pnRecipient)) {
					recipientId = pnRecipient;
					recipientType = AddressType.PN;
				} else if (!TextUtils.isEmpty(rnRecipient)) {
					recipientId = rnRecipient;
					recipientType = AddressType.RN;
				} else if (!TextUtils.isEmpty(igRecipient)) {
					recipientId = igRecipient;
					recipientType = AddressType.INSTAGRAM;
				}else if (!TextUtils.isEmpty(userIdRecipient)) {
					recipientId = userIdRecipient;
					recipientType = AddressType.USERID;
				}else if (!TextUtils.isEmpty(offnetRecipient)) {
					recipientId = offnetRecipient;
					recipientType = AddressType.OFF_NET;
				}

				// recipientId is still null here when every collected value was null or empty. For
				// example, [PN "123", USERNAME ""] skips the empty username and yields ("123",
				// PN).
				Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(recipientId), "recipientId is empty!");
				Checks.require(DebugFlags.enabled && recipientType != null, "invalid recipient type!");
			}

			return new Pair<>(recipientId, recipientType);
		}
	}

	public static class GroupRichMessage extends RichMessage {

		private String groupId;

		private String memberMsgStatus;

		private GroupEvent eventType;

		/**
		 * Copies every field of an existing RichMessage through its getters, then adds the group
		 * fields. The lists and the attributes object are shared with the source message.
		 */
		public GroupRichMessage(RichMessage message, String groupId, String memberMsgStatus) {
			super(message.getId(), message.getPayload(), message.getSubscript(),
				message.getSenderName(), message.getSenderAddressList(),
				message.getRecipientAddressList(), message.getType(), message.getStatus(),
				message.getAttributes(), message.getPreviewMediaUrl(),
				message.getMediaUrlsList(), message.getTime(), message.isFlagged());

			this.groupId = groupId;
			this.memberMsgStatus = memberMsgStatus;

			// The cast requires the source message's attributes to be RichMessageAttributes, such
			// as those built by fromJsonWithMessageType; a plain ContentAttributes throws
			// ClassCastException here.
			final RichMessageAttributes attributes =
				(RichMessageAttributes) getAttributes();
			final String messageType = attributes.getMessageType();
			// An empty messageType, including the empty string optString returns for a missing
			// key, leaves eventType null.
			if (!TextUtils.isEmpty(messageType)) {
				final GroupEventType groupEventType =
					GroupEventType.getGroupEventFromMessageType(messageType);
				Checks.require(DebugFlags.enabled && groupEventType != null, "parsing valid " +
					"messageType into null value: " + messageType);
				// If Checks.require returns for a type it cannot map, this guard keeps eventType
				// null.
				if (groupEventType != null) {
					eventType = new GroupEvent(groupEventType, groupId);
				}
			}
		}

		public String getGroupId() {
			return groupId;
		}

		public String getMemberMsgStatus() {
			return memberMsgStatus;
		}

		public GroupEvent getEventType() {
			return eventType;
		}

		@Override
		public Pair<String, AddressType> resolveRecipient(List<RecipientAddress> recipientIdList) {
			return new Pair<>(groupId, AddressType.GROUP);
		}

		@Override
		public ItemHolderType getItemHolderType() {
			return ItemHolderType.GROUP_RICH_MESSAGE;
		}
	}

	/**
	 * A chat item with a single sender and recipient, each typed by ParticipantType. The
	 * constructor checks only messageId, senderId and a positive time; the other fields are stored
	 * unchecked.
	 */
	public static class SimpleMessage extends ChatItem {

		private String messageId;

		/**
		 * The text of the message
		 */
		private String messageText;

		private String senderId;

		private ParticipantType senderType;

		private String senderName;

		private String recipientId;

		private ParticipantType recipientType;

		private MessageType messageType;

		private MessageStatus messageStatus;

		/**
		 * Defines if message is offnet or onnet
		 */
		private DeliveryMethod deliveryMethod;

		private List<String> mediaObjects;

		private long time;

		private boolean flagged;

		private String failedMessageId;

		/**
		 * This is not a constructor argument, so it starts false and changes only through
		 * setNewMessage.
		 */
		private boolean newMessage;

		public SimpleMessage(String messageId, String messageText, String senderId,
							 ParticipantType senderType, String senderName, String recipientId,
							 ParticipantType recipientType, MessageType messageType,
							 MessageStatus messageStatus, DeliveryMethod deliveryMethod, long time,
							 boolean flagged, List<String> mediaObjects,
							 String failedMessageId) {
			super(time);

			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(messageId), "messageId is null or empty");
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(senderId), "senderId is null or empty");
			Assertions.check(DebugFlags.enabled && time > 0, "time is 0");

			this.messageId = messageId;
			this.messageText = messageText;
			this.senderId = senderId;
			this.senderType = senderType;
			this.senderName = senderName;
			this.recipientId = recipientId;
			this.recipientType = recipientType;
			this.messageType = messageType;
			this.messageStatus = messageStatus;
			this.deliveryMethod = deliveryMethod;
			this.mediaObjects = mediaObjects;
			this.time = time;
			this.flagged = flagged;
			this.failedMessageId = failedMessageId;
		}

		public boolean isFlagged() {
			return flagged;
		}

		public String getMessageId() {
			return messageId;
		}

		public String getMessageText() {
			return messageText;
		}

		public String getSenderId() {
			return senderId;
		}

		public ParticipantType getSenderType() {
			return senderType;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getRecipientId() {
			return recipientId;
		}

		public ParticipantType getRecipientType() {
			return recipientType;
		}

		public MessageType getMessageType() {
			return messageType;
		}

		public MessageStatus getMessageStatus() {
			return messageStatus;
		}

		public DeliveryMethod getDeliveryMethod() {
			return deliveryMethod;
		}

		@Override
		public long getTime() {
			return time;
		}

		public List<String> getMediaObjects() {
			return mediaObjects;
		}

		public String getFailedMessageId() {
			return failedMessageId;
		}

		public boolean isNewMessage() {
			return newMessage;
		}

		public void setNewMessage(boolean isNew){
			this.newMessage = isNew;
		}

		@Override
		public ItemHolderType getItemHolderType() {
			return ItemHolderType.SIMPLE_MESSAGE;
		}
	}

	public static class GroupSimpleMessage extends SimpleMessage {

		private String memberMsgStatus;

		private String groupId;

		/**
		 * Copies the constructor fields of the source SimpleMessage. newMessage is not carried
		 * over and starts false.
		 */
		public GroupSimpleMessage(SimpleMessage message, String groupId, String memberMsgStatus) {
			super(message.getMessageId(), message.getMessageText(), message.getSenderId(),
				message.getSenderType(), message.getSenderName(), message.getRecipientId(),
				message.getRecipientType(), message.getMessageType(), message.getMessageStatus(),
				message.getDeliveryMethod(), message.getTime(), message.isFlagged(),
				message.getMediaObjects(), message.getFailedMessageId());

			this.groupId = groupId;
			this.memberMsgStatus = memberMsgStatus;
		}

		public String getMemberMsgStatus() {
			return memberMsgStatus;
		}

		public String getGroupId() {
			return groupId;
		}

		@Override
		public ItemHolderType getItemHolderType() {
			return ItemHolderType.GROUP_SIMPLE_MESSAGE;
		}
	}

	/**
	 * The base of all message types and the source of the sort order. The RichMessage and
	 * SimpleMessage subclasses override getTime with their own copy of the same time.
	 */
	public abstract static class ChatItem implements Comparable{

		private long time;

		public ChatItem(long time) {
			this.time = time;
		}

		public long getTime() {
			return time;
		}

		@Override
		public int compareTo(Object o){
			return compareItems((CommunicationsRequest.ChatItem)o);
		}

		// simple messages with a failed message id sort after the others
		public int compareItems(CommunicationsRequest.ChatItem that){
			// For example, if that has a failed id and this does not, -1 puts this first. When
			// both or neither have one, items sort by ascending time, so 100 comes before 200.
			if(CommunicationsRequest.hasFailedMessageId(that) && !CommunicationsRequest.hasFailedMessageId(this)){
				return -1;
			} else if (CommunicationsRequest.hasFailedMessageId(this) && !CommunicationsRequest.hasFailedMessageId(that)){
				return  1;
			}
			return Long.valueOf(this.getTime()).compareTo(that.getTime());
		}

		public abstract ItemHolderType getItemHolderType();

		public enum ItemHolderType{
			SIMPLE_MESSAGE, RICH_MESSAGE, GROUP_SIMPLE_MESSAGE, GROUP_RICH_MESSAGE
		}
	}

	public CommunicationsRequest(long since) {
		super(1059, "/communications");

		this.sinceTime = since;

		// Only a positive since is sent, formatted by IoUtils.TimeFormat.formatFullTimestamp;
		// passing 0 builds the request without this parameter.
		if (since > 0) {
			addParam("since", IoUtils.TimeFormat.formatFullTimestamp(since));
		}
	}

	public long getSinceTime(){
		return sinceTime;
	}

	@Override
	protected boolean hasServerTime() {
		return true;
	}

	@Override
	protected JSONObject buildBody() throws JSONException {
		final JSONObject body = new JSONObject();

		final JSONArray contentTypesJsonArray = new JSONArray();
		// Each applet returned by AppletSelector contributes entries for its content type name.
		for (final ContentType applet: AppletSelector.getSelectedApplets()) {
			final String contentTypeName = applet.getContentTypeName();
			final int version = applet.getSupportedVersion();
			Checks.require(DebugFlags.enabled && version >= 1, "cannot have < 1 supported version");

			// Counts down from the supported version to 1, so version 3 adds entries for 3, 2 and
			// 1 in that order. A version below 1 adds nothing once past the check.
			for (int i = version; i >= 1; --i) {
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("contentType", contentTypeName);
				jsonObject.put("contentVersion", i);
				contentTypesJsonArray.put(jsonObject);
			}
		}

		body.put("contentTypes", contentTypesJsonArray);

		// The "supportedMessages" key, holding only "group", is added only when the applet config
		// supports groups; otherwise the body leaves it out.
		if (CoreApplication.getCoreInstance().getAppletConfig().supportsGroups()) {
			JSONArray supportedMessagesJsonArray = new JSONArray();
			supportedMessagesJsonArray.put("group");
			body.put("supportedMessages", supportedMessagesJsonArray);
		}

		return body;
	}

	/**
	 * Only items whose holder type is SIMPLE_MESSAGE are inspected, so group simple messages and
	 * rich messages always return false. A null or empty failed id also returns false.
	 */
	public static boolean hasFailedMessageId(final ChatItem message){
		if(message.getItemHolderType() == ChatItem.ItemHolderType.SIMPLE_MESSAGE){
			final String failedMsgId = ((SimpleMessage)message).getFailedMessageId();
			if(!TextUtils.isEmpty(failedMsgId)){
				return true;
			}
		}
		return false;
	}

	@Override
	protected MessageCategory[] getMessageCategories() {
		// Returns every MessageCategory constant in declaration order.
		return MessageCategory.values();
	}
}
