/*
 * Keeps the app's contact store in step with the device contacts and a server, with at most one
 * background SyncThread running at a time. A singleton registers a ContentObserver on the contacts
 * data URI. Each change, or a call to requestFullSync, goes through requestSync, which either
 * starts a thread or merges the request's state bits into one pending request that the running
 * thread starts when it finishes. The thread runs up to three phases chosen by bits: load the
 * local store (1), post local addresses in batches and save the returned statuses (2), and fetch
 * server changes since a stored sync token (4). releaseInstance unregisters the observer and
 * blocks until the running thread reaches a stop check.
 */
package unnamed;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import unnamed.IoUtils.DbUtils;

import com.galvidex.core.app.CoreApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

public class ContactManager implements ContactDataColumns {
  /**
   * Created lazily by getInstance and cleared by releaseInstance; both synchronize on the class.
   */
  private static ContactManager instance;
  /**
   * Guards syncThread, anotherRequested and pendingState, which are changed both by callers of
   * requestSync and by the finishing sync thread.
   */
  private Object lock = new Object();
  /**
   * The running sync, or null when idle; while it is non-null, new requests are queued instead of
   * started.
   */
  private SyncThread syncThread;

  /**
   * True while a request that arrived during the running sync has not yet been started.
   */
  private boolean anotherRequested;

  private ContentObserver observer;
  /**
   * Bitwise OR of the states of all requests queued since the current sync began, e.g. queued
   * states 1 then 2 give 3.
   */
  private int pendingState;
  /**
   * Starts at 0, so the first failed post always passes the 30 second retry check.
   */
  private long lastRetryTimeMillis;

  private ContactManager() {
    Assertions.check(DebugFlags.enabled && CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE, "is not allowed!");

    // Registering here means the observer lives exactly as long as the instance; releaseInstance
    // unregisters it.
    registerObserver();
  }

  public static synchronized ContactManager getInstance() {
    if (instance == null) {
      instance = new ContactManager();
    }
    return instance;
  }

  public static synchronized void releaseInstance() {
    if (instance != null) {
      instance.unregisterObserver();

      // stopSync blocks this caller, which still holds the class lock, until the thread reaches
      // its next stop check.
      if (instance.syncThread != null) {
        instance.syncThread.stopSync(); // Stop sync from executing
      }

      instance = null;
    }
  }
  
  private void registerObserver() {
    Assertions.check(DebugFlags.enabled && observer == null, "observer is not null!");
    
    observer = new ContactsObserver();
    
    // Passing true also reports changes under any descendant URI of the data URI.
    CoreApplication.getCoreInstance().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, observer);      
  }

  private void unregisterObserver() {
    Assertions.check(DebugFlags.enabled && observer != null, "observer is null!");
    
    CoreApplication.getCoreInstance().getContentResolver().unregisterContentObserver(observer);
    observer = null;
  }

  public void requestFullSync() {
    // store load (1) | post contacts (2) | get contacts (4)
    int state = 7;
    requestSync(state);
  }
  
  /**
   * Requests made while a sync runs are merged into one pending request whose state is the OR of
   * all of them, so requests 1, 2 and 4 during one sync lead to a single follow-up sync with state
   * 7.
   */
  private void requestSync(int state) {
    synchronized (lock) {
      Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(), "user must be logged in to perform contact sync.");
      
      if (syncThread != null) {
        if (!anotherRequested) {
          anotherRequested = true; // Creates a sync request after a critical section of the current sync thread is passed
          pendingState = state;

          AppLogger.getLogger().info("Contact Manager:  Has requested another sync with state " + state);
        } else {
          AppLogger.getLogger().info("Contact Manager:  Another pending request is in progress, updating state from " + pendingState + " to " + (pendingState | state));
          pendingState |= state;
        }
      } else {
        AppLogger.getLogger().info("Contact Manager:  No sync in progress, starting a new one with state " + state);

        // Creating and starting the thread inside the lock means a concurrent request sees
        // syncThread set and queues instead of starting a second thread.
        syncThread = new SyncThread(state);
        syncThread.start();
      }
    }
  }
  
  /**
   * Runs the phases selected by its state bits and checks for a stop request between phases and
   * between post batches; it is also the cancel checker handed to the store-loading tasks.
   */
  class SyncThread extends Thread implements ListSynchronizer.CancelChecker {
    private int state;
    /**
     * Volatile because it is set on the thread calling stopSync and read on the sync thread.
     */
    private volatile boolean stopRequested;
    /**
     * Released once the sync thread observes stopRequested, which lets stopSync return.
     */
    CountDownLatch stopLatch;

    public SyncThread(int state) {
      setPriority(Thread.MAX_PRIORITY);

      this.state = state;

      stopLatch = new CountDownLatch(1);
    }

    /**
     * Returns only after the sync thread next calls checkStopRequested, so the thread exits at a
     * phase or batch boundary rather than in the middle of a step.
     */
    public void stopSync() {
      stopRequested = true;
      
      long end = System.currentTimeMillis();
      AppLogger.getLogger().log(Level.INFO, "ContactSyncThread waiting for thread to stop");
      try {
        stopLatch.await();
      } catch (InterruptedException e) {
        AppLogger.getLogger().log(Level.SEVERE, e);
      }
      AppLogger.getLogger().log(Level.INFO, "ContactSyncThread Thread was stopped after: " + (System.currentTimeMillis() - end));
    }

    /**
     * Calling countDown again on a released latch has no effect, so repeated checks after a stop
     * are harmless.
     */
    private boolean checkStopRequested() {
      if (stopRequested) {
        stopLatch.countDown();
        AppLogger.getLogger().log(Level.INFO, "ContactSyncThread thread was stopped, unblock stopContactSync()");
      }

      return stopRequested;
    }

    @Override
    public void run() {
      AppLogger.LogTagger tagger = new AppLogger.LogTagger("Contact Manager");
      
      AppLogger.getLogger().info("Contact Manager:  Started new sync with state = " + state);
  
      if(checkStopRequested())return;
      
      // Each phase runs only if its bit is set, e.g. state 3 loads the store and posts contacts
      // but skips the get phase.
      if((state & 1) == 1){
        tagger.log("loading store");
        loadStore();
        tagger.log("store loaded");
      }
      
      if(checkStopRequested())return;
  
      if((state & 2) == 2){
        tagger.log("starting post contacts sync");
        postContacts();
        tagger.log("post contacts sync finished");
      }
      
      if(checkStopRequested())return;
      
      if((state & 4) == 4){
        tagger.log("starting get contacts sync");
        getContacts();
        tagger.log("get contacts sync finished");
      }
      
      // Reached only by a sync that was not stopped earlier; the first such run sets the flag and
      // posts event 1085.
      if( !AppSettings.ContactSync.isInitialSyncDone() ) {
        AppSettings.ContactSync.setInitialSyncDone( true );
        EventBus.getInstance().post( 1085 );
      }
      
      if(checkStopRequested())return;
  
  
      // Clearing syncThread and reading anotherRequested under the same lock means a concurrent
      // request either queues before this block and is restarted here, or runs after it and starts
      // its own thread.
      synchronized (lock) {
        syncThread = null;
        
        if (anotherRequested) {
          AppLogger.getLogger().info("Contact Manager:  There is a pending request, starting a new thread.");
          anotherRequested = false;
          
          // Re-entering the lock inside requestSync is allowed in Java; syncThread is now null, so
          // a new thread starts with the merged state.
          requestSync(pendingState);
        }
      }
      
      // Releases a stopSync caller that asked to stop while the block above ran.
      checkStopRequested();
    }
  
    /**
     * Runs the two store tasks in order with this thread as their cancel checker. It then resolves
     * any raw addresses still returned by getAllRawAddresses to phone ids, reports them to the
     * inbox manager as removed conversations, and posts event 1062.
     */
    public void loadStore() {
      ContactSortedList nameSyncTask = new ContactSortedList(this);
      nameSyncTask.runSync();
      
      ContactSyncTask syncTask = new ContactSyncTask(this);
      syncTask.runSync();

      List<String> remainedInboxAddresses = DbQueries.getAllRawAddresses();
      if( remainedInboxAddresses != null && remainedInboxAddresses.size() > 0 ) {
        List<Long> remainedE164InboxAddresses = ConversationContactQueries.resolveIds( remainedInboxAddresses, ContactFactory.ContactType.PHONE );
        InboxManager.getInstance().notifyConversationsRemoved( remainedE164InboxAddresses );
      }

      EventBus.getInstance().post( 1062 );
    }
    
    /**
     * Loads pending native and other addresses, removes duplicates and lets the factory merge
     * them, then posts them in batches. For each batch the server reply is filtered, saved and
     * matched back to the sent contacts to build network-status records. The loop ends on logout,
     * on a stop request, or at the first error.
     */
    public void postContacts() {
      AppLogger.LogTagger tagger = new AppLogger.LogTagger("CM-SYNC");
      Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(), "Don't sync contacts with the server while the user is not logged in!");
      
      ArrayList<PostContact> pendingPostContacts = new ArrayList<PostContact>();
      ArrayList<PostContact> pendingPostOtherContacts = new ArrayList<PostContact>();
      List<PingerNetworkStatus> pingerNetworkStatus = new ArrayList<PingerNetworkStatus>();
      List<String> pingerNames = new ArrayList<String>();

      DbQueries.loadAddresses(pendingPostContacts, pendingPostOtherContacts);

      // Resolve contacts
      List<PostContact> nativeContacts = IoUtils.GeneralUtils.removeDuplicates(pendingPostContacts);
      List<PostContact> nativeOtherContacts = IoUtils.GeneralUtils.removeDuplicates(pendingPostOtherContacts);
      ContactFactory factory = CoreApplication.getCoreInstance().getAppletConfig().getContactFactory();
      factory.mergeEntries(nativeContacts, nativeOtherContacts);

      boolean errorFound = false;
      int processedCount = 0;
      // processedCount runs across both lists: values below nativeContacts.size() index native
      // contacts, and larger values index other contacts after subtracting that size.
      while (CoreService.getInstance().isUserLoggedIn() && processedCount < nativeContacts.size() + nativeOtherContacts.size()) {
        if (checkStopRequested()) return;
        
        // Prepares contact sublists to be posted to the server
        int fromIndex = 0;
        int count;
        List<PostContact> nativeContactList;
        List<PostContact> nativeOtherContactList;

        if (processedCount < nativeContacts.size()) {
          fromIndex = processedCount;
          // Worked example with 1200 native and 800 other: the batches are native 0-500, native
          // 500-1000, then native 1000-1200 plus other 0-500, and finally other 500-800.
          count = Math.min(nativeContacts.size(), processedCount + 500); // takes the next batch of at most 500 elements
          nativeContactList = nativeContacts.subList(fromIndex, count);
          processedCount += nativeContactList.size(); // increment the current processed count
        } else {
          nativeContactList = new ArrayList<PostContact>();
        }

        // Other contacts join a batch only when its native part is under 500, which happens once
        // the native list is nearly or fully used; each list adds at most 500.
        if (nativeContactList.size() < 500 && nativeOtherContacts.size() > 0) {
          fromIndex = processedCount - nativeContacts.size();
          count = Math.min(nativeOtherContacts.size(), fromIndex + 500); // takes the next batch of at most 500 elements
          nativeOtherContactList = nativeOtherContacts.subList(fromIndex, count);
          processedCount += nativeOtherContactList.size(); // increment the current processed count
        } else {
          nativeOtherContactList = new ArrayList<PostContact>();
        }

        SyncRequest request = factory.createContactMerge(nativeContactList, nativeOtherContactList);
        tagger.log("Post Contacts request created");
        Message msg = request.execute();
        tagger.log("Post Contacts request called with result: " + msg.arg1);

        if (MessageUtils.isErrorMessage(msg)) {
          errorFound = true;
          break;
        }

        PostContactsResponse response = (PostContactsResponse) msg.obj;

        // Copying into a new list lets the sort below reorder the sent contacts without touching
        // the lists behind the sublists, whose order the index arithmetic relies on.
        List<PostContact> sentContacts = new ArrayList<PostContact>(nativeContactList.size() + nativeOtherContactList.size());
        sentContacts.addAll(nativeContactList);
        sentContacts.addAll(nativeOtherContactList);

        List<StatusResult> incomingContacts = response.getContacts();

        List<StatusResult> processedContacts = null;
        long begin = System.currentTimeMillis();
        try {
          processedContacts = factory.filterEntries(incomingContacts, true);
        } catch (ContactFactory.ContactLookupException e) {
          AppLogger.getLogger().log(Level.SEVERE, e);
          errorFound = true;
          break;
        } finally {
          AppLogger.getLogger().info("Contact Manager: Extra contacts processing took: " + (System.currentTimeMillis() - begin) + " ms");
        }
        
        // Process contacts and persist them
        Collections.sort(sentContacts, new ContactComparator());
        Collections.sort(processedContacts);

        List<StatusResult> contactsToPersist = new ArrayList<StatusResult>();

        // Every filtered result is persisted. Results with a non-empty address are also matched
        // against the sent contacts through compareEntries, and the first match yields a status
        // record keyed by the sent raw address.
        for (int i = 0; i < processedContacts.size(); ++i) {
          StatusResult resolvedEntry = processedContacts.get(i);
          contactsToPersist.add(resolvedEntry);

          if (!TextUtils.isEmpty(resolvedEntry.getAddress())) {
            for (int j = 0; j < sentContacts.size(); ++j) {
              boolean equalEntries = factory.compareEntries(sentContacts.get(j), resolvedEntry) == 0;

              if (equalEntries) {
                PingerNetworkStatus pns = new PingerNetworkStatus();
                pns.setRawAddress(sentContacts.get(j).getRawAddress());
                pns.setNetworkStatus(resolvedEntry.getStatus());
                pns.setState(1);
                pns.setPictureUrl(resolvedEntry.getMessage());
                pns.setStatusMessage(resolvedEntry.getExtra());
                pns.setLatency(resolvedEntry.getCode());

                // A match with code 2 still adds its E.164 address to pingerNames but gets no
                // status record.
                if (resolvedEntry.getCode() != 2) {
                  pingerNetworkStatus.add(pns);
                }

                pingerNames.add(sentContacts.get(j).getE164Address());
                break;
              }
            }
          }
        }

        if (contactsToPersist.size() > 0) {
          DbQueries.importStatuses(contactsToPersist);
          factory.validateEntries(contactsToPersist);
        }

        // Mark invalid addresses as synced
        List<String> invalidAddresses = response.getInvalidAddresses();
        if (invalidAddresses != null && invalidAddresses.size() > 0) {
          AppLogger.getLogger().info("Contact Manager: Marking of invalid addresses as sync'ed started");
          boolean success = DbQueries.removeAddresses(invalidAddresses);
          AppLogger.getLogger().info("Contact Manager: Marking of invalid addresses as sync'ed = " + success);
        }

        tagger.log("begin update transaction");

        DbQueries.replaceSettings( pingerNetworkStatus );

        // Cleared after each batch so that the next batch writes only its own records, while
        // pingerNames keeps growing across all batches.
        pingerNetworkStatus.clear();

        if(checkStopRequested())return;
        
        EventBus.getInstance().post(1062);
        tagger.log("end update transaction"); 

        tagger.log("Post Contacts request processed");
      }

      if(checkStopRequested())return;
      
      if(errorFound){
        // A failure retries only the post phase (state 2), at most once every 30 seconds. Because
        // this thread is still running, requestSync queues the retry, and it starts when this
        // thread finishes.
        if(System.currentTimeMillis() - lastRetryTimeMillis > 30000L){
          AppLogger.getLogger().info("Contact Manager:  Post contacts request failed! Retrying. " + (System.currentTimeMillis() - lastRetryTimeMillis) + " has passed");
          lastRetryTimeMillis = System.currentTimeMillis();
          requestSync(2);
        }else{
          AppLogger.getLogger().info("Contact Manager:  Post contacts request failed! Cannot retry because not enough time has passed: " + (System.currentTimeMillis() - lastRetryTimeMillis));
        }
      }else{  
        tagger.log("update Pinger Names");
        
        if(checkStopRequested())return;
        
        if( pingerNames.size() != 0 ) {
          // Runs once, over the names matched in all batches.
          syncAddresses( pingerNames, ContactFactory.ContactType.PHONE );
        }
        
        tagger.log("end update Pinger Names");
        
        EventBus.getInstance().post(1062);
      }

    }

    /**
     * Compares two PostContact objects, useful while sorting them.
     *
     */
    class ContactComparator implements Comparator {
      @Override
      public int compare(Object obj1, Object obj2) {
        return compareContacts((PostContact) obj1, (PostContact) obj2);
      }

      public int compareContacts(PostContact lhs, PostContact rhs) {
        boolean untaggedLhs = lhs.getAddressType() == 0;
        boolean untaggedRhs = rhs.getAddressType() == 0;

        if (untaggedLhs && untaggedRhs) {
          String l = lhs.formatE164Address(true);
          String r = rhs.formatE164Address(true);
          return l.compareTo(r);
        } else if (untaggedLhs && !untaggedRhs) {
          return -1;
        } else if (!untaggedLhs && untaggedRhs) {
          return 1;
        }

        String uidl = lhs.getRawAddress();
        String uidr = rhs.getRawAddress();
        return uidl.compareTo(uidr);
      }

    }

    
    /**
     * Fetches changes since the stored sync token, filters and stores any returned entries, and
     * syncs their names as addresses. The new token is saved even when the list is empty, but not
     * when the request fails or filtering throws, so the next run asks again from the old token.
     */
    private void getContacts(){
      AppLogger.LogTagger tagger = new AppLogger.LogTagger("");
      
      Message msg = Message.obtain();
      
      if(!CoreService.getInstance().isUserLoggedIn()) return;
      
      ContactFactory factory = CoreApplication.getCoreInstance().getAppletConfig().getContactFactory();
      ContactBuilder cb = factory.createBuilder();
      cb.setSyncToken( AppSettings.ContactSync.getSyncToken() );

      tagger.log("Get Contacts request created");
      msg = cb.execute();
      tagger.log("Get Contacts request called with result: " + msg.arg1);
      
      if(!MessageUtils.isErrorMessage(msg)){
        GetContactsResponse rsp = (GetContactsResponse)msg.obj;
        
        List<StatusResult> rawContacts = rsp.getContacts();
        
        if(rawContacts.size() != 0 ){
          long begin = System.currentTimeMillis();
  
          List<StatusResult> filteredEntries = null;
          try {
            filteredEntries = factory.filterEntries(rawContacts, false);
          } catch (ContactFactory.ContactLookupException e) {
            AppLogger.getLogger().log(Level.SEVERE, e);
            return;
          }finally{
            AppLogger.getLogger().info("Contact Manager: Extra contacts processing took: " + (System.currentTimeMillis() - begin) + " ms");
          } 
  
          DbQueries.importStatuses( filteredEntries );

          List<String> addresses = extractAddresses( filteredEntries );
          syncAddresses( addresses, ContactFactory.ContactType.PHONE );

          EventBus.getInstance().post(1062);
        }
        
        // Checked before the new token is saved, so it tests the token that this request used.
        if( AppSettings.ContactSync.getSyncToken() == -1L &&
            ProfileManager.getInstance().getAuthSource() == LoginMode.REGISTRATION ) {
          AnalyticsManager.getInstance().recordEventParam( "OnNet friends after registration", "Number of OnNet friends", DbQueries.countPendingItems() + "", true );
        }

        AppSettings.ContactSync.setSyncToken( rsp.getSyncToken() );
      }
      
      tagger.log("Get Contacts request processed");
    }
    
    /**
     * Takes each entry's name, not its address, as the address string passed on to syncAddresses.
     */
    private List<String> extractAddresses( List<StatusResult> filteredEntries ) {
      List<String> addresses = new ArrayList<String>( filteredEntries.size() );
      for( StatusResult entry : filteredEntries ) {
        addresses.add( entry.getName() );
      }

      return addresses;
    }

    /**
     * Delegates to checkStopRequested, so cancel checks inside the tasks also release a waiting
     * stopSync.
     */
    @Override
    public boolean isCancelled() {
      return checkStopRequested();
    }
  }
  
  /**
   * Writes cache entries for the checked addresses first, then narrows the caller's list in place
   * to addresses of threads that have messages, and syncs only those.
   */
  public void syncAddresses( List<String> addresses, ContactFactory.ContactType type ) {
    DbQueries.insertCacheEntries( ConversationContactQueries.queryCheckedAddresses( addresses, type ) );

    // Create a new list of addresses that have the messages
    List<String> addressesWithMessagesList = queryContactAddresses();

    // Filter the only addresses that have a message
    addresses.retainAll( addressesWithMessagesList );

    ConversationContactQueries.syncContacts( addresses, type );
  }

  /**
   * Reads column 0 of each row; a null or empty cursor gives an empty list, and the cursor and
   * database are closed even if reading throws.
   */
  private List<String> queryContactAddresses() {
    ConversationDatabase db = ConversationDatabase.getInstance();
    Cursor cursor = null;
    List<String> addressesWithMessagesList = new ArrayList<String>();
    try {
      db.open();
      cursor = db.getThreadAddressesWithMessages();
      if( cursor != null && cursor.moveToFirst() ) {
        do {
          String threadAddress = cursor.getString( 0 );
          addressesWithMessagesList.add(threadAddress);
        } while (cursor.moveToNext());
      }
    } finally {
      DbUtils.close(cursor);
      DbUtils.close(db);
    }
    return addressesWithMessagesList;
  }

  /**
   * Finds a contact id by phone query or by username and decodes that device contact's photo;
   * returns null when no id is found.
   */
  public static Bitmap loadContactPhoto( String address, ContactFactory.ContactType type ) {
    Long id = null;
    switch( type ) {
      case PHONE:
        id = DbQueries.findLongByQuery( address );
        break;
      case USERNAME:
        id = DbQueries.findLongByUsername( address );
        break;
      default:
        Checks.require(false, "invalid address type: " + type);
        break;
    }
    if (id == null)
      return null;
    Uri contactUri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, id );
    InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream( CoreApplication.getCoreInstance().getContentResolver(), contactUri );
    try {
      return BitmapFactory.decodeStream( stream );
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          AppLogger.getLogger().log(Level.SEVERE, e);
        }
      }
    }
  }

  /**
   * Runs on the main-thread handler. Because deliverSelfNotifications returns true, changes the
   * app makes itself also start a sync.
   */
  public class ContactsObserver extends ContentObserver {

    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }
   
    public ContactsObserver() {
      super(CoreApplication.getCoreInstance().getMainThreadHandler());        
    }
    
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);      
      AppLogger.getLogger().info("ContactsObserver.onChange(): selfChange=" + selfChange);
      
      final int requestedState;
      // In the background only the store is reloaded (state 1); in the foreground the post phase
      // is added (state 3 = 1|2).
      if (CoreApplication.getCoreInstance().isApplicationInBackground()) {
        requestedState = 1;
      } else {
        requestedState = 3;
      }          
      requestSync( requestedState );
    }    
  }
}
