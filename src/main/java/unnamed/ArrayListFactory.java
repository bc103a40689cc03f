/*
 * Object constructor whose create call returns a new, empty ArrayList each time and does not read
 * its stored context.
 */
package unnamed;

import java.util.ArrayList;

class ArrayListFactory implements ObjectConstructor {
    final ConstructionContext source;

    ArrayListFactory(ConstructionContext medium) {
        this.source = medium;
    }

    @Override
    public Object create() {
        return new ArrayList<>();
    }

}
