package unnamed;

class LoadTaskRunner
        implements Runnable
    {
        final Loader host;
        
        LoadTaskRunner( Loader paramLoader )
        {
            this.host = paramLoader;
        }
        
        @Override
        public void run()
        {
            // Each run replaces host.loader with a new AsyncLoader built from the current request.
            host.loader = host.new AsyncLoader( host.request );
            host.loader.execute( new Void[0] );
        }
    }
