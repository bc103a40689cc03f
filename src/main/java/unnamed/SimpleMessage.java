/*
 * Holds a chat message whose content is text plus an optional picture path, stored as a
 * SimpleMessageContent held by the base class. The subject accessors read and write that picture
 * path, the body accessors read and write the text, and hasContent decides whether either of them
 * holds anything.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * The SimpleMessage class represents a message that contains simple text message with
 * optional picture attachment. 
 */
public class SimpleMessage extends BaseMessage {

	public SimpleMessage(long id, SimpleMessageContent content, ContactIdentifier sender) {
		super(id, content, sender);
	}

	/**
	 * A message received from the server, as it is stored in the thread with the given id.
	 */
	public SimpleMessage(long threadId, String externalId, String senderId, int senderType, String senderName,
			String recipientId, int recipientType, int type, int state, int direction, int deliveryMethod,
			long timestamp, String body, List<MediaObject> mediaObjects, String groupId, String groupMsgStatus) {
		// The server-row constructor starts with empty content and no sender, then fills in the
		// body and the row fields afterwards.
		super(threadId, new SimpleMessageContent(), null);
		setBody(body);
		setRow(externalId, senderId, senderType, senderName, recipientId, recipientType, type, state, direction,
				deliveryMethod, timestamp, mediaObjects, groupId, groupMsgStatus);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CommunicationsRequest.ChatItem.ItemHolderType getType() {
		return CommunicationsRequest.ChatItem.ItemHolderType.SIMPLE_MESSAGE;
	}

	public SimpleMessageContent getContent() {
		// Calls the base getMessage directly, because this class's getMessage override delegates
		// here and would otherwise recurse. The cast relies on both constructors passing a
		// SimpleMessageContent.
		return (SimpleMessageContent) super.getMessage();
	}
	
	public String getSubject(){
		return getContent().getAttachedPicturePath();
	}
	
	public void setSubject(String subject){
		getContent().setAttachedPicturePath(subject);
	}

	public String getBody() {
		return getContent().getMessageText();
	}
	
	public void setBody(String body){
		getContent().setMessageText(body);
	}

	@Override
	public boolean hasContent() {
		// Text made only of whitespace does not count. A body of "  " with a null picture path
		// gives false, while a null body with path "a.jpg" gives true.
		if (getBody() != null && !(TextUtils.isEmpty(getBody().trim()))) {
			return true;
		} else if (!TextUtils.isEmpty(getSubject())){
			return true;
		} else {
			return false;
		}

	}
	
	@Override
	public String toString() {
		return "Simple Message: Content: " + getContent().toString();
	}

	@Override
	public BaseMarker getMessage() {
		return getContent();
	}
}
