/*
 * Supplies a new empty LinkedList on each construct call; construct never reads the stored
 * construction context.
 */
package unnamed;

import java.util.LinkedList;

class LinkedListConstructor
    implements ObjectConstructor
{
    
    
    final ConstructionContext constructorProvider;
    
    LinkedListConstructor(ConstructionContext constructionContext)
    {
        constructorProvider = constructionContext;
    }
    
    
    @Override
    public Object construct()
    {
        return new LinkedList();
    }
}
