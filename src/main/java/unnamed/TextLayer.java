package unnamed;

/**
 * Represents a text layer
 */
public class TextLayer extends Layer {
    /**
     * fontColor and backgroundColor are not part of isValid and may be null.
     */
    private final String fontColor;

    private final String backgroundColor;

    public TextLayer(String text, FontManager2.FontType type, String fontColor, String backgroundColor) {
        super(text, type);
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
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
