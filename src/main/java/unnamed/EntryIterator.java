/*
 * Iterator over an entry set whose next returns each entry produced by the inherited advance step.
 */
package unnamed;

import java.util.Map;

class EntryIterator extends MapBase.MapIterator
{
    final MapBase.EntrySet owner;

    EntryIterator(MapBase.EntrySet val)
    {
        // Qualified superclass call: the MapIterator inner instance takes val.outer as its
        // enclosing instance.
        val.outer.super();
        this.owner = val;
    }

    @Override
    public Object next()
    {
        return nextEntry();
    }

    public final Map.Entry nextEntry()
    {
        return advance();
    }
}
