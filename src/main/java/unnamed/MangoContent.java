package unnamed;

import android.text.TextUtils;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Content of a rich message: the media item it shows (theme, image, video or music info), its
 * text, and the local preview image that is uploaded with it.
 */
public class MangoContent extends BaseMarker {

    private final MediaTypeSource mediaType;
    private String text;
    private String imagePath;
    private String label;

    public MangoContent(MediaTypeSource mediaType) {
        this.mediaType = mediaType;
    }

    public MediaTypeSource getMediaType() {
        return mediaType;
    }

    /** The media item that is serialized as the message payload. */
    public MediaTypeSource getPayload() {
        return getMediaType();
    }

    /** The text set for this message, else the text its media item carries (a new message's body). */
    public String getText() {
        if (text == null && mediaType instanceof ThemeItem) {
            return ((ThemeItem) mediaType).getTitle();
        }
        return text == null && mediaType instanceof AppletInfo ? ((AppletInfo) mediaType).getText() : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Local path of the preview image. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPreviewUrl() {
        return getImagePath();
    }

    /** True when there is no local preview image to upload, so the preview is the one the item already has. */
    public boolean hasPreview() {
        return TextUtils.isEmpty(getImagePath());
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Local paths of the body media uploaded besides the preview; none unless a subclass has some. */
    public List<String> getPaths() {
        return Collections.emptyList();
    }

    public List<String> getMediaUrls() {
        return getPaths();
    }

    public boolean hasAttachment() {
        return !TextUtils.isEmpty(getImagePath()) || !getPaths().isEmpty();
    }

    public boolean isLight() {
        return getMediaType() instanceof ThemeItem;
    }

    /** The payload as JSON text in the current version of its content type, or null if it cannot be written. */
    public String toJsonString() {
        ContentType type = getPayload().getMediaType();
        try {
            return ParserRegistry.getParser(type).toJson(getPayload(), type.getSupportedVersion()).toString();
        } catch (JSONException e) {
            AppLogger.getLogger().log(Level.WARNING, "cannot write content: " + e);
            return null;
        }
    }
}
