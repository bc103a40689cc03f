package unnamed;

/**
 * Represents a text layer
 */
public class TextLayer extends Layer {
    /**
     * fontFamily and backgroundColor are not part of isValid and may be null.
     */
    private final String fontFamily;

    private final String backgroundColor;

    public TextLayer(String text, FontManager2.FontType type, String fontFamily, String backgroundColor) {
        super(text, type);
        this.fontFamily = fontFamily;
        this.backgroundColor = backgroundColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public long getFontSize() {
        // A null font type throws NullPointerException here.
        return type.getFontSize();
    }

    @Override
    public ContentType getKind() {
        return ContentType.MANGO_LIGHT;
    }
}
