package unnamed;

import android.text.TextUtils;

/**
 * Base class for layer objects which have a text and a type (font type)
 */
public abstract class Layer {
    /**
     * Fields are protected, so subclasses read them directly. SizedLayer checks type without text.
     */
    protected String text;
    protected FontManager2.FontType type;

    public Layer(String text, FontManager2.FontType type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Determines if the layer object is valid
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        // Text must be non-empty and a font type must be set. Subclasses may replace this check
        // completely.
        return !TextUtils.isEmpty(text)
                && type != null;
    }

    /**
     * Gets the text of the layer
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the font type
     * @return font type
     */
    public FontManager2.FontType getType() {
        return type;
    }

    public abstract ContentType getKind();
}
