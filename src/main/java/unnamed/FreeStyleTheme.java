/*
 * Holds six string settings for a styled text item: font URL and colour, background colour and
 * image URL, animation code and the text itself, each with a plain getter and setter and no
 * validation.
 */
package unnamed;

public class FreeStyleTheme {
  private String fontURL;
  private String fontColor;
  private String backgroundColor;
  private String backgroundImageURL;
  private String animationCode;
  private String text;

  public String getFontURL() {
    return fontURL;
  }

  public void setFontURL(String fontURL) {
    this.fontURL = fontURL;
  }

  public String getFontColor() {
    return fontColor;
  }

  public void setFontColor(String fontColor) {
    this.fontColor = fontColor;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public String getBackgroundImageURL() {
    return backgroundImageURL;
  }

  public void setBackgroundImageURL(String backgroundImageURL) {
    this.backgroundImageURL = backgroundImageURL;
  }

  public String getAnimationCode() {
    return animationCode;
  }

  public void setAnimationCode(String animationCode) {
    this.animationCode = animationCode;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Every value is quoted except animationCode, and null fields print as the word null.
   */
  @Override
  public String toString() {
    return "FreeStyleTheme{" +
            "fontURL='" + fontURL + '\'' +
            ", fontColor='" + fontColor + '\'' +
            ", backgroundColor='" + backgroundColor + '\'' +
            ", backgroundImageURL='" + backgroundImageURL + '\'' +
            ", animationCode=" + animationCode +
            ", text='" + text + '\'' +
            '}';
  }
}
