/*
 * Supplies a new empty TreeSet on each construct call, so elements must be mutually comparable;
 * construct never reads the stored construction context.
 */
package unnamed;

import java.util.TreeSet;

class TreeSetConstructor
    implements ObjectConstructor
{
    final ConstructionContext constructorProvider;
    
    
    TreeSetConstructor(ConstructionContext constructionContext)
    {
        constructorProvider = constructionContext;
    }
    
    
    @Override
    public Object construct()
    {
        return new TreeSet();
    }
}
