package unnamed;

/**
 * Each run asks the shared inbox manager to process pending messages.
 */
class ReportFlushTask implements Runnable
    
{
        final CoreService core;

        ReportFlushTask( CoreService paramConnectionService )
        {
            this.core = paramConnectionService;
        }

        @Override
        public void run()
        {
            InboxManager.getInstance().processPendingMessages();
        }
}
