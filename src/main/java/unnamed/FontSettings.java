/*
 * Mutable holder for how a message's text is shown, keyed by message id: direction, color, size,
 * typeface, background theme and text animation. Each field is set through its setter and, except
 * the animation duration, read through its getter. The animation duration is only set and printed
 * by toString. Numeric fields start at zero and object fields at null until set.
 */
package unnamed;

import android.graphics.Typeface;

public class FontSettings {
    private int direction;
    private long messageId;
    private int fontColor;
    private int fontSize;
    private Typeface typeface;
    private ThemeBackground themeBackground;
    private long animationDuration;
    private TextAnimation animationType;

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getFontColor() {
        return this.fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public ThemeBackground getThemeBackground() {
        return this.themeBackground;
    }

    public void setThemeBackground(ThemeBackground themeBackground) {
        this.themeBackground = themeBackground;
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    public TextAnimation getAnimationType() {
        return this.animationType;
    }

    public void setAnimationType(TextAnimation animationType) {
        this.animationType = animationType;
    }

    /**
     * Lists every field, including animationDuration, which has no getter.
     */
    @Override
    public String toString() {
        return "FSProperties{messageId=" + this.messageId + ", direction=" + this.direction + ", fontColor=" + this.fontColor + ", fontSize=" + this.fontSize + ", typeface=" + this.typeface + ", themeBackground=" + this.themeBackground + ", animationDuration=" + this.animationDuration + ", animationType=" + this.animationType + '}';
    }
}
