/*
 * Object constructor that returns a new, empty LinkedHashSet on each call, so filled sets keep
 * insertion order.
 */
package unnamed;

import java.util.LinkedHashSet;

class LinkedHashSetFactory implements ObjectConstructor {
    LinkedHashSetFactory(final ConstructionContext self) {
        super();
        this.owner = self;
    }

    @Override
    public Object construct() {
        return new LinkedHashSet<>();
    }

    final ConstructionContext owner;
}
