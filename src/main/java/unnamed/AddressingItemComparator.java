package unnamed;

import com.galvidex.coreui.activities.AbstractCoreGroupAddressingScreen;

import java.util.Comparator;

public class AddressingItemComparator
    implements Comparator
{
    
    
    final AbstractCoreGroupAddressingScreen screen;
    
    
    public AddressingItemComparator(AbstractCoreGroupAddressingScreen screen)
    {
        this.screen = screen;
    }
    
    
    @Override
    public int compare(Object object1, Object object2)
    {
        return compareItems((NamedParcelable) object1, (NamedParcelable) object2);
    }
    
    
    /**
     * Ascending by getStart, the time the item was picked, and equal orders give 0. Example: 2 against 5 gives -1.
     * Non-NamedParcelable arguments fail with ClassCastException.
     */
    public int compareItems(NamedParcelable item1, NamedParcelable item2)
    {
        int result = 0;
        
        if (item1.getStart() < item2.getStart())
        {
            result = -1;
        }
        
        if (item1.getStart() > item2.getStart())
        {
            result = 1;
        }
        
        return result;
    }
}
