/*
 * Background description with an id, a color string, and pattern and top resource ids. The shorter
 * constructors fill missing resource ids with 0 and a missing id with defaultId, which is null.
 */
package unnamed;

public class ThemeBackground {
    public static final String defaultId = null;
    private String id;
    private String color;
    private int patternResId;
    private int topResId;

    public ThemeBackground(String id, String color, int patternResId, int topResId) {
        this.id = id;
        this.color = color;
        this.patternResId = patternResId;
        this.topResId = topResId;
    }

    public ThemeBackground(String id, String color, int patternResId) {
        this(id, color, patternResId, 0);
    }

    public ThemeBackground(String color) {
        // Example: new ThemeBackground(c) gives id null, pattern 0 and top 0, with color c.
        this(defaultId, color, 0);
    }

    public int getPatternResId() {
        return this.patternResId;
    }

    public int getTopResId() {
        return this.topResId;
    }

    public String getColor() {
        return this.color;
    }

    @Override
    public String toString() {
        return "FTThemeBackground{id='" + this.id + '\'' + ", patternResId=" + this.patternResId + ", topResId=" + this.topResId + ", color='" + this.color + '\'' + '}';
    }
}
