/*
 * Enum of message content types, each carrying a supported version, a name string and a flag read
 * through isDesiredByCore; fromString maps a name back to its constant and falls back to
 * UNSUPPORTED.
 */
package unnamed;

public enum ContentType {

    FREE_STYLE_STICKER(1, "rich-text/sticker", true),
    FREE_STYLE_THEME(1, "rich-text/theme", true),
    JUKE_VOX(1, "talky", true),
    GIF_CHAT(1, "animation", true),
    VIDEO_CHAT(1, "video", true),
    CHATAGRAM(1, "instagram", false),
    RICH_TEXT(1, "rich-text", true),
    MANGO_IMAGE(2, "mango", false),
    MANGO_VIDEO(2, "mango/video", false),
    MANGO_LIGHT(1, "mango/light-text", false),
    UNSUPPORTED(0, "", false);

    private int supportedVersion;
    private String contentTypeName;
    private boolean isDesiredByCore;

    private ContentType(int version, String name, boolean isDesiredByCore) {
        this.supportedVersion = version;
        this.contentTypeName = name;
        this.isDesiredByCore = isDesiredByCore;
    }

    public int getSupportedVersion() {
        return this.supportedVersion;
    }

    public String getContentTypeName() {
        return this.contentTypeName;
    }

    public boolean isDesiredByCore() {
        return this.isDesiredByCore;
    }

    /**
     * Linear scan in declaration order using exact, case-sensitive equals; a null or unknown name
     * yields UNSUPPORTED. The names are distinct, so the scan order never changes the result.
     */
    public static ContentType fromString(String contentTypeName) {
        ContentType[] allContentTypes = ContentType.values();
        for (ContentType contentType : allContentTypes) {
            if (contentType.getContentTypeName().equals(contentTypeName)) {
                return contentType;
            }
        }

        return ContentType.UNSUPPORTED;
    }
}
