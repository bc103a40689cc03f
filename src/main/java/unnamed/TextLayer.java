package unnamed;

/**
 * Represents a text layer
 */
public class TextLayer extends Layer {
    /**
     * fontFamily and text2 are not part of isValid and may be null.
     */
    private final String fontFamily;

    private final String text2;

    public TextLayer(String text, FontManager2.FontType type, String fontFamily, String text2) {
        super(text, type);
        this.fontFamily = fontFamily;
        this.text2 = text2;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getText2() {
        return text2;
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
