/*
 * Keeps the Gson instance given at construction in a final field.
 */
package unnamed;

class GsonHolder
        implements GsonAware
    {
        final Gson gson;
        GsonHolder( Gson gson )
        {
            this.gson = gson;
        }
    }
