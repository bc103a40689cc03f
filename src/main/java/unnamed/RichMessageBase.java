/*
 * Base for rich messages whose payload is MangoContent. Use follows a fixed order. First set the
 * attributes, explicitly or from the content type. Then assemblePayload turns the payload into
 * JSON through the parser for its media type and the attributes' content version.
 * getAssembledPayload then returns that JSON, which is cached in a field that starts null.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RichMessageBase extends BaseMessage {
    private CommunicationsRequest.ContentAttributes attributes;
    private JSONObject payload;

    public abstract ContentType getContentType();

    @Override
    public BaseMarker getMessagePayload() {
        // Returns the same object as the superclass payload, typed as MangoContent.
        return getRichPayload();
    }

    public RichMessageBase(long timestamp, MangoContent mangoContent, ContactIdentifier identifier) {
        super(timestamp, mangoContent, identifier);
        this.payload = null;
    }

    @Override
    public CommunicationsRequest.ChatItem.ItemHolderType getType() {
        return CommunicationsRequest.ChatItem.ItemHolderType.RICH_MESSAGE;
    }

    protected int getVersion() {
        // The version is the one the content type declares as supported;
        // setAttributesFromContentType uses it.
        return getContentType().getSupportedVersion();
    }

    public MangoContent getRichPayload() {
        // Calls the superclass method directly, because calling getMessagePayload here would loop
        // back through this class's override.
        return (MangoContent)super.getMessagePayload();
    }

    @Override
    public ContactIdentifier getConversation() {
        return super.getConversation();
    }

    @Override
    public boolean hasPayload() {
        return getRichPayload().getPayload() != null;
    }

    public void setAttributes(String contentType, int version, String caption, CommunicationsRequest.CaptionType captionType, double displayDuration) {
        this.attributes = new CommunicationsRequest.ContentAttributes(contentType, version, caption, captionType, displayDuration);
    }

    public void setAttributesFromContentType(String caption, CommunicationsRequest.CaptionType captionType, double displayDuration) {
        this.attributes = new CommunicationsRequest.ContentAttributes(getContentType().getContentTypeName(), getVersion(), caption, captionType, displayDuration);
    }

    public CommunicationsRequest.ContentAttributes getAttributes() {
        Assertions.check(DebugFlags.enabled && this.attributes != null, "Assemble attributes before getting them!");
        return this.attributes;
    }

    public void assemblePayload() throws JSONException {
        Assertions.check(DebugFlags.enabled && getRichPayload().getPayload() != null, "payload is null!");
        Assertions.check(DebugFlags.enabled && this.payload == null, "current payload was not null before assembling!");
        // Attributes must be set first, because the content version comes from them.
        this.payload = ParserRegistry.getParser(getRichPayload().getPayload().getMediaType()).toJson(getRichPayload().getPayload(), getAttributes().getContentVersion());
    }

    public JSONObject getAssembledPayload() {
        Assertions.check(DebugFlags.enabled && this.payload != null, "current payload is empty! Assemble it first!");
        return this.payload;
    }

    public boolean isValid() {
        // Valid only with a payload, a conversation, and either non-empty text or an attachment;
        // e.g. a payload with empty text and no attachment is invalid.
        return getRichPayload().getPayload() != null && (!TextUtils.isEmpty(getRichPayload().getText()) || getRichPayload().hasAttachment()) && getConversation() != null;
    }
}
