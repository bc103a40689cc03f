/*
 * Adds a label, a pixel size and a style to a layer, and changes what counts as valid.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Represents a layer with specified size
 */
public abstract class SizedLayer extends Layer {
    private String label;
    private int width;
    private int height;
    private Song style;

    public SizedLayer(String label, String text, int width, int height, FontManager2.FontType type, Song style) {
        super(text, type);
        this.label = label;
        this.width = width;
        this.height = height;
        this.style = style;
    }

    @Override
    public boolean isValid() {
        // Validity needs a non-empty label, a positive width and height, and a font type. Unlike
        // the base rule, text is not checked, so a layer with empty text, label "title" and size
        // 100x50 is valid.
        return !TextUtils.isEmpty(label)
                && width > 0
                && height > 0
                && type != null;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Song getStyle() {
        return style;
    }
}
