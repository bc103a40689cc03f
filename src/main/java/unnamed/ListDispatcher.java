package unnamed;

import java.util.List;

final class ListDispatcher implements AsyncOperations.WorkUnit
{
    final ContactDatabase consumer;
    final List            items;

    ListDispatcher(List items, ContactDatabase consumer)
    {
        this.items = items;
        this.consumer = consumer;
    }

    @Override
    public Object call()
    {
        return dispatchAll();
    }

    /**
     * Deletes one contact address per element, in list order; every element must be a
     * PhoneBookAddress. Always returns true.
     */
    public Boolean dispatchAll()
    {

        for (Object o : items)
        {
            PhoneBookAddress item = (PhoneBookAddress)o;

            this.consumer.deleteContactAddress(item.getId());
        }

        return true;
    }
}
