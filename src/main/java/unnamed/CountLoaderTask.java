package unnamed;

/*package*/ class CountLoaderTask implements Runnable 
{
    final BackgroundWorker worker;
    CountLoaderTask(BackgroundWorker worker )
    {
        this.worker = worker;
    }

    @Override
    public void run()
    {
        ConversationDatabase db = null;
        try
        {
            db = ConversationDatabase.getInstance().get();
            // The query runs outside the lock. Only the store into unreadCount is guarded by
            // worker.lock.
            int unreadCount = db.countUnreadMessages();
            synchronized( worker.lock )
            {
                worker.unreadCount = unreadCount;
            }

            // Notify listeners that we updated our count
            EventBus.getInstance().post(4009);
        }
        finally
        {
            // Runs even if the query throws, and in that case no 4009 event is posted.
            IoUtils.DbUtils.close( db );
            // Clear the running thread so that the next request starts a new count
            worker.thread = null;
        }
    }
}
