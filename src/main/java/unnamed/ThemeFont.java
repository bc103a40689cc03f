/*
 * Holds a font's id, display name, Typeface and integer size, with getters only for id and size.
 * The no-argument constructor leaves the strings and typeface null and the size 0.
 */
package unnamed;

import android.graphics.Typeface;

public class ThemeFont {
    private String fontId;
    private String displayName;
    private Typeface typeface;
    private int size;

    public ThemeFont() {
    }

    public ThemeFont(final String fontId, final String displayName, final Typeface typeface, final int size) {
        this.fontId = fontId;
        this.displayName = displayName;
        this.typeface = typeface;
        this.size = size;
    }

    public String getFontId() {
        return this.fontId;
    }

    public int getSize() {
        return this.size;
    }
    /**
     * All four fields are printed under the label "FTThemeFont". Null values show as "null".
     */
    @Override
    public String toString() {
        return "FTThemeFont{" + "id='" + this.fontId + '\'' + ", displayName='" + this.displayName +
            '\'' + ", font=" + this.typeface + ", size=" + this.size + '}';
    }
}
