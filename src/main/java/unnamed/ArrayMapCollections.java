/*
 * Adapts an array-backed map to the collection-view base class by forwarding size, lookup,
 * insertion, value update, removal and clearing to the wrapped map. Entries are read straight from
 * the map's single flat array, two slots per entry index.
 */
package unnamed;

import java.util.Map;

class ArrayMapCollections extends MapCollectionsBase {
    final ArrayMapLock map;

    ArrayMapCollections(ArrayMapLock map) {
        this.map = map;
    }

    @Override
    protected int getSize() {
        return map.size;
    }

    @Override
    protected Object getEntry(int index, int offset) {
        // Slot is 2*index plus offset, so offset 0 and 1 pick the two slots of one entry; index 3
        // with offset 1 reads slot 7.
        return map.array[(index<<1) + offset];
    }

    @Override
    protected int indexOfKey(Object key) {
        return map.indexOfKey(key);
    }

    @Override
    protected int indexOfValue(Object value) {
        return map.indexOfValue(value);
    }

    @Override
    protected Map getMap() {
        return map;
    }

    @Override
    protected void put(Object key, Object value) {
        map.put(key, value);
    }

    @Override
    protected Object setValue(int index, Object value) {
        return map.setValueAt(index, value);
    }

    @Override
    protected void removeAt(int index) {
        map.removeAt(index);
    }

    @Override
    protected void clear() {
        map.clear();
    }
}
