/*
 * Creates instances of one raw class through an UnsafeAllocator that is made once per creator, at
 * construction.
 */
package unnamed;

import java.lang.reflect.Type;

class NoArgsConstructorCreator
        implements ObjectConstructor
    {
        private final UnsafeAllocator allocator;
        final Class rawType;
        final Type type;
        final ConstructionContext context;

        NoArgsConstructorCreator( ConstructionContext context, Class rawType, Type type )
        {
            this.context = context;
            this.rawType = rawType;
            this.type = type;
            this.allocator = UnsafeAllocator.create();
        }

        @Override
        public Object construct()
        {
            try
            {
                Object instance = this.allocator.newInstance( rawType );
                return instance;
            } catch ( Exception e ) {
                // Any exception from the allocator is wrapped in a RuntimeException that names the
                // declared type and keeps the original as its cause.
                throw new RuntimeException("Unable to invoke no-args constructor for " +
                    this.type + ". Register an InstanceCreator with Gson for this type may fix this problem.", e
                );
            }
        }
    }
