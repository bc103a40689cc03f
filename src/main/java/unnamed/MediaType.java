package unnamed;

/**
 * Types of media content.
 */
public enum MediaType {

    /**
     * Declaration order sets ordinal() and the order of values().
     */
    TEXT,
    VIDEO,
    PICTURE,
    BACKGROUND;
}
