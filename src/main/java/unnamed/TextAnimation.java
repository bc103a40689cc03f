/*
 * Named text animation styles, each tied to the string code used to select it.
 * getTextAnimationByCode converts a code back to its constant.
 */
package unnamed;

public enum TextAnimation {
    FADE_IN("fade_in"),
    TYPEWRITER("typewriter"),
    DISAPPEARING_INK("disappearing_ink"),
    NONE("none");

    private String code;

    /**
     * Matches codes exactly and case-sensitively. For example, "typewriter" gives TYPEWRITER, but
     * "Typewriter", null or any other value throws IllegalArgumentException; null is rejected
     * because equals is called on each constant's own code.
     */
    public static TextAnimation getTextAnimationByCode(String code) {
        if (NONE.getCode().equals(code)) {
            return NONE;
        } else if (TYPEWRITER.getCode().equals(code)) {
            return TYPEWRITER;
        } else if (FADE_IN.getCode().equals(code)) {
            return FADE_IN;
        } else if (DISAPPEARING_INK.getCode().equals(code)) {
            return DISAPPEARING_INK;
        } else {
            throw new IllegalArgumentException("Invalid code: " + code);
        }
    }

    TextAnimation(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
