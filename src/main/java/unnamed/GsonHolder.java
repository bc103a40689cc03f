package unnamed;

/**
 * Holds the Gson instance given at construction; it is never reassigned.
 */
class GsonHolder
        implements GsonAware
    {
        final Gson gson;
        GsonHolder( Gson gson2 )
        {
            gson = gson2;
        }
    }
