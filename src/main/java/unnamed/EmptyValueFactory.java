/*
 * Implements RectBuilder as a builder whose setters each discard their argument.
 */
package unnamed;

// builder that ignores every value and always builds an empty result
class EmptyValueFactory implements RectBuilder {
    @Override
    public RectBuilder setBottom(int value) {
        // Returns a new instance instead of this, so a chain such as setLeft(1).setTop(2).build()
        // holds no state and still yields an EmptyRectValue.
        return new EmptyValueFactory();
    }

    @Override
    public RectBuilder setRight(int value) {
        return new EmptyValueFactory();
    }

    @Override
    public RectBuilder setTop(int value) {
        return new EmptyValueFactory();
    }

    @Override
    public RectValue build() {
        return new EmptyRectValue();
    }

    @Override
    public RectBuilder setLeft(int value) {
        return new EmptyValueFactory();
    }
}
