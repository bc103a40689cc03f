package unnamed;

class LoadTaskRunner
        implements Runnable
    {
        final Loader host;
        
        LoadTaskRunner( Loader host )
        {
            this.host = host;
        }
        
        @Override
        public void run()
        {
            // Each run replaces host.task with a new AsyncLoader built from the current request.
            host.task = host.new AsyncLoader( host.request );
            host.task.execute( new Void[0] );
        }
    }
