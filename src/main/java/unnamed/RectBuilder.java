package unnamed;

/**
 * Builds a RectValue edge by edge; each setter returns the builder to use next.
 */
interface RectBuilder {
    RectBuilder setLeft(int value);

    RectBuilder setTop(int value);

    RectBuilder setRight(int value);

    RectBuilder setBottom(int value);

    RectValue build();
}
