/*
 * Reacts to login and request-completion events for the Mango service. onStart registers this
 * object on the EventBus for five message codes. onRequestCompleted switches on message.what and
 * then always passes the result to the base class. Login and code 1024 both request ad info,
 * refresh top songs and may start a search. Code 1024 also starts a background ContactSyncThread,
 * guarded by syncInProgress, and may update the profile language. ContactSyncThread fetches user
 * info changed since a stored timestamp, merges names and photo URLs into the local contacts,
 * saves them, clears pictures that were replaced from caches and the database, and resyncs the
 * names of affected conversations.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mango service manager.  Job is to handle application events (onResult, etc) and issue requests
 * in response to changing statuses.
 */
public class MangoService extends BaseRequest {

    /**
     * Shared between the event handling and ContactSyncThread. The 1024 case sets it with
     * compareAndSet, and the thread clears it at the end of run, so a new sync thread starts only
     * after the previous one has cleared it.
     */
    private AtomicBoolean syncInProgress = new AtomicBoolean(false);

    private AdLibManager adLibRequester = new AdLibManager();
    private BingEnhancedManager bingManager = new BingEnhancedManager();


    @Override
    public void onUserNowLoggedIn() {
        try {
            AppLogger.getLogger().info("MangoService: onUserNowLoggedIn(), request AdLib info");
            adLibRequester.requestAdInfo();
            bingManager.maybeStartSearch();
            ITunesTopSongsProvider.getInstance().refreshTopSongs();
            // The MangoApplication singleton is reached by reflection. An exception from this or
            // from any earlier call in the try block is rethrown unchanged through rethrow.
            Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
            Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("refreshDefaultBackgroundColor", (Class<?>[]) null).invoke(application, (Object[]) null);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The five codes registered here are the same five that have cases in onRequestCompleted.
        // Three of them also pass Integer.MAX_VALUE to register.
        EventBus.getInstance().register(1047, this);
        EventBus.getInstance().register(1054, this, Integer.MAX_VALUE);
        EventBus.getInstance().register(1090, this, Integer.MAX_VALUE);
        EventBus.getInstance().register(1024, this, Integer.MAX_VALUE);
        EventBus.getInstance().register(1023, this);
    }



    @Override
    public void onRequestCompleted(final AbstractRequest response, final Message message) {
        switch (message.what) {
            case 1023: {
                if (!MessageUtils.hasError(message)) {
                    final UsernameCheckRequest.UdidCheckResult result = (UsernameCheckRequest.UdidCheckResult) message.obj;

                    // The pre-login account is stored only on a successful result that found a
                    // username.
                    if (result.isUsernameFound()) {
                        final PreviousAccount preliminaryAcct = new PreviousAccount(result.getUsername(), result.getRegisteredPhone(),
                                result.getAssignedPhone(), result.getProduct(), result.hasPassword());

                        ProfileManager.getInstance().setPreLoginInfo(preliminaryAcct);
                    }
                }

                // Bootstrap is marked complete whether the check failed, found nothing or found an
                // account.
                AppSettings.Bootstrap.setComplete(true);
                break;
            }

            case 1024: {
              if (CoreService.getInstance().isUserLoggedIn()) {
                    // compareAndSet flips false to true as one atomic step. If a second 1024
                    // arrives while a sync is still running, it only logs and skips starting a
                    // thread, while the rest of this case still runs.
                    if (syncInProgress.compareAndSet(false, true)) {
                        final ContactSyncThread syncThread = new ContactSyncThread();
                        syncThread.start();
                    } else {
                        AppLogger.getLogger().info("MangoService: another contact sync job is in progress, cannot enter!");
                    }

                    AppLogger.getLogger().info("MangoService: on app entered & user logged in, calling requestAdLibInfo");
                    adLibRequester.requestAdInfo();
                    ITunesTopSongsProvider.getInstance().refreshTopSongs();

                    final MyProfile myProfile = ProfileManager.getInstance().reloadProfile();
                    final Locale deviceLocale = PingerApplication.getInstance().getResources().getConfiguration().locale;
                    String localeStr = deviceLocale.toString();

                    AppLogger.getLogger().info("MangoService: Device locale: " + localeStr);

                    // Example with device locale en_US: langStr is "en". If "en" is supported,
                    // localeStr becomes getLocaleTag("en"); otherwise "en_US" is kept. The result
                    // is compared to the profile language ignoring case, and an update request is
                    // sent only when they differ.
                    if (!TextUtils.isEmpty(localeStr)) {
                        String langStr = deviceLocale.getLanguage();

                        if (IoUtils.LocaleUtils.isSupportedLocale(langStr)) {
                            localeStr = IoUtils.LocaleUtils.getLocaleTag(langStr);
                            AppLogger.getLogger().info("MangoService: locale was normalized to " + localeStr);
                        }

                        if (!localeStr.equalsIgnoreCase(myProfile.getLanguage())) {
                            AppLogger.getLogger().info("MangoService: changing language of current user, new language (locale) = " + localeStr);

                            myProfile.setLanguage(localeStr);

                            new UpdateMyProfileRequest(myProfile).send();
                        }
                    }
                }

                // Runs whether or not the user is logged in.
                bingManager.maybeStartSearch();

                break;
            }

            case 1047: {

                if (!MessageUtils.hasError(message)) {
                    final UsernameResponse usernameResponse = (UsernameResponse) response;

                    final String username = usernameResponse.getUsername();

                    Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(username), "username cannot be empty here!");
                    final ProfileManager profileManager = ProfileManager.getInstance();
                    profileManager.setUsername(username);

                }
            }
            // This break sits outside the case braces, which has the same effect as one inside
            // them.
            break;

            case 1054: {
                final PhoneRegisterRequest request = (PhoneRegisterRequest) response;

                if (!MessageUtils.hasError(message)) {
                    final String uoa = ProfileManager.getInstance().getUsername();
                    final boolean hasUser = !TextUtils.isEmpty(uoa);

                    // Counts as a forced registration only when the request forced it and the auth
                    // source is not REGISTRATION.
                    final boolean forceXOk = request.isForceRegister() && (ProfileManager.getInstance().getAuthSource() != LoginMode.REGISTRATION);

                    // A profile is requested only for an existing account with a non-empty
                    // username, without a forced registration, and when none has been requested
                    // yet.
                    if (!request.isNewAccount() && hasUser && !forceXOk) {
                        if (!AppSettings.Platform.hasRequestedProfile()) {
                            InboxManager.getInstance().requestProfile();
                        }
                    }
                }
            }
            break;

            case 1090: {
                if (!MessageUtils.hasError(message)) {
                    final String uoa = ProfileManager.getInstance().getUsername();
                    if (!TextUtils.isEmpty(uoa)) { // user has an uoa

                        if (!AppSettings.Platform.hasRequestedProfile()) {
                            InboxManager.getInstance().requestProfile();
                        }
                    }
                }
            }
            break;
            default: {

            }
        }

        // Runs for every code, including those reaching default, and only after the case handling
        // above.
        super.onRequestCompleted(response, message);
    }

    @Override
    public boolean isCancelable() {
        // Cancelable only while a non-empty PIN is stored.
        return !TextUtils.isEmpty(ProfileManager.getInstance().getPin());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Get updates for Mango contacts (names, photos)
     */
    class ContactSyncThread extends Thread {
        /**
         * The constructor is private, so only MangoService creates sync threads.
         */
        private ContactSyncThread() {
        }

        @Override
        public void run() {
            final List<MangoContact> sent = ContactRepository.getAllContacts();
            final List<String> addressList = new ArrayList<>();
            final List<MangoContact> result = new ArrayList<>();
            final List<MangoContact> picturesToRemove = new ArrayList<>();
            final List<MangoContact> namesToUpdate = new ArrayList<>();
            boolean status = true;

            for (final MangoContact contact : sent) {
                addressList.add(contact.getAddress());
            }

            final long since = MangoSettings.MangoContactsSettings.getSince();

            // Sends the address of every stored contact together with the stored since timestamp,
            // and executes the request on this thread.
            final Message m = new GetUsersInfoRequest(addressList, since).execute();

            if (!MessageUtils.hasError(m)) {
                final GetUsersInfoRequest.UsersInfoResponse response = (GetUsersInfoRequest.UsersInfoResponse) m.obj;

                List<AddressBookBase.CheckedPingerAddress> items = response.getAddresses();
                // When no items come back, the merge and save are skipped, but the log line and
                // the timestamp update below still run.
                final int itemsSize = items.size();

                // if nothing changed, no sense to continue
                if (itemsSize > 0) {
                    // update all records according to the response
                    for (final AddressBookBase.CheckedPingerAddress address : items) {
                        // A returned address is matched to a stored contact ignoring case, and
                        // only the first matching contact is updated because of the break.
                        for (final MangoContact contact : sent) {
                            if (address.getAddress().equalsIgnoreCase(contact.getAddress())) {
                                final boolean emptyFn = TextUtils.isEmpty(contact.getFirstName());
                                final boolean emptyLn = TextUtils.isEmpty(contact.getLastName());
                                // A name counts as changed when the stored value is empty, even if
                                // the server's value is also empty; otherwise it is compared
                                // exactly. For example, stored "Ann" against server "Anna" is
                                // changed, and "Ann" against "ann" is changed too. The server
                                // values overwrite the stored ones either way.
                                boolean fnChanged = true;
                                boolean lnChanged = true;

                                // see if contact's first/last name changed
                                if (!emptyFn) {
                                    fnChanged = !contact.getFirstName().equals(address.getFirstName());
                                }

                                if (!emptyLn) {
                                    lnChanged = !contact.getLastName().equals(address.getLastName());
                                }

                                contact.setFirstName(address.getFirstName());
                                contact.setLastName(address.getLastName());

                                // collect namesToUpdate to update on UI to update conversations tab
                                if (fnChanged || lnChanged) {
                                    namesToUpdate.add(contact);
                                }

                                // picture has been changed => clear avatar from cache if it's here, remove from inbox later
                                final boolean emptyPhone = TextUtils.isEmpty(contact.getPhotoUrl());
                                // The photo URL follows the same rule: an empty stored URL is
                                // always treated as changed, so such a contact is always queued
                                // for picture removal.
                                boolean phoneChanged = true;

                                if (!emptyPhone) {
                                    phoneChanged = !contact.getPhotoUrl().equals(address.getPictureUrl());
                                }

                                contact.setPhotoUrl(address.getPictureUrl());

                                if (phoneChanged) {
                                    picturesToRemove.add(contact);
                                }

                                result.add(contact);

                                break;
                            }
                        }
                    }

                    if (result.size() > 0) {
                        // status stays true when there was nothing to save.
                        status = ContactRepository.updateContacts(result);
                    }
                }

                AppLogger.getLogger().info("MangoService: updating mango contacts. Sent size: " + sent.size() +
                        ", received size: " + itemsSize + ", updated size: " + result.size() + ", status: " + status);

                // The since timestamp advances on every successful response, even when saving the
                // contacts returned false.
                MangoSettings.MangoContactsSettings.setSince(response.getTimestamp());

                if (picturesToRemove.size() > 0) {
                    final ContactDatabase db = ContactDatabase.getInstance();

                    AppLogger.getLogger().info("MangoService: has users with invalidated pics, clear them!");

                    try {
                        // The database is opened once for the whole loop and closed in finally,
                        // even if clearing a picture throws.
                        db.open();

                        for (MangoContact contact : picturesToRemove) {
                            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(contact.getAddress());
                            // getPhotoUrl() here returns the new URL, because setPhotoUrl already
                            // ran during merging.
                            db.clearPicture(contact.getAddress(), contact.getPhotoUrl());
                            ProfileImageCache.getInstance().removeMedia(contact.getAddress());
                        }

                        InboxManager.getInstance().notifyConversationsChanged(null);
                    } finally {
                        IoUtils.DbUtils.close(db);
                    }
                }

                if (namesToUpdate.size() > 0) {
                    AppLogger.getLogger().info("MangoService: has users with invalidated names, update conversation names!");
                    final List<String> addrList = new ArrayList<>();
                    for (final MangoContact contact : namesToUpdate) {
                        addrList.add(contact.getAddress());
                    }
                    // The renamed addresses are synced as USERNAME contacts before the
                    // conversations are notified.
                    ConversationContactQueries.syncContacts(addrList, ContactFactory.ContactType.USERNAME);
                    InboxManager.getInstance().notifyConversationsRemoved(null);
                }

            }

            // Reached whether or not the request returned an error, so a later 1024 event can
            // start another sync.
            syncInProgress.set(false);
        }
    }
}
