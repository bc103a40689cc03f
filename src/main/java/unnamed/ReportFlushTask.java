/*
 * When run, asks the InboxManager singleton to process its pending messages on the running thread.
 */
package unnamed;

class ReportFlushTask implements Runnable
    
{
        final CoreService core;

        ReportFlushTask( CoreService core )
        {
            this.core = core;
        }

        @Override
        public void run()
        {
            InboxManager.getInstance().processPendingMessages();
        }
}
