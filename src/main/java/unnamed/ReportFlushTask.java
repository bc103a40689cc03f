package unnamed;

/**
 * Each run asks the shared inbox manager to process pending messages.
 */
class ProcessPendingMessagesTask implements Runnable
    
{
        final CoreService core;

        ProcessPendingMessagesTask( CoreService core )
        {
            this.core = core;
        }

        @Override
        public void run()
        {
            InboxManager.getInstance().processPendingMessages();
        }
}
