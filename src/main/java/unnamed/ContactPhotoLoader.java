/*
 * Produces circular contact photos for a key that is either a phone number or a username.
 * loadByName first tries the signed-in user's own profile picture when the key matches, then falls
 * back to loadBitmap. loadBitmap consults ContactManager, then the display info from DbQueries,
 * then, if enabled, conversation media or the profile image cache. When only a URL is known, a
 * download is enqueued with MediaObjectDownloadManager and null is returned for this call. Two
 * lazily created shared instances differ only in whether conversation media is searched.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import java.util.List;
import unnamed.ContactFactory.ContactType;

import com.galvidex.coreui.util.UIHelper;

public class ContactPhotoLoader extends BitmapSource {

  private static ContactPhotoLoader instance;

  private static ContactPhotoLoader databaseInstance;

  /**
   * The arguments come in the order useDatabase, phoneKey, useCache, which is not the order of the
   * field declaration. Both factories pass phoneKey true and useCache false.
   */
  protected ContactPhotoLoader(boolean useDatabase, boolean phoneKey, boolean useCache) {
    this.useDatabase = useDatabase;
    this.useCache = useCache;
    this.phoneKey = phoneKey;
  }

  private boolean useDatabase, useCache, phoneKey;

  @Override
  public Bitmap loadByName(String key) {
    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(key), "Composed Key is empty !");

    ContactType contactType;
    boolean profileNameEqualsKey;
    // phoneKey picks the ContactType and which profile value is compared. The match ignores case,
    // so the key "Alice" matches the username "alice".
    if (phoneKey) {
      contactType = ContactType.PHONE;
      profileNameEqualsKey = key.equalsIgnoreCase(ProfileManager.getInstance().getPingerNumber());
    } else {
      contactType = ContactType.USERNAME;
      profileNameEqualsKey = key.equalsIgnoreCase(ProfileManager.getInstance().getUsername());
    }

    Bitmap bitmap = null;

    // The own profile picture is cropped to 100 by 100. If its path is empty or the file is
    // missing, bitmap stays null and the normal lookup runs instead.
    if (profileNameEqualsKey) {
      String avatarPath = AppSettings.Profile.getProfilePicture();
      if (!TextUtils.isEmpty(avatarPath) && IoUtils.FileUtils.exists(avatarPath)) {
        bitmap = UIHelper.BitmapUtil.cropCenterFromFile(avatarPath, 100, 100);
      }
    }

    if (bitmap == null) {
      // useDatabase becomes loadFromConversationMedia and useCache becomes loadFromProfileCache.
      bitmap = loadBitmap(key, contactType, useDatabase, useCache);
    }

    if (bitmap != null) {
      return UIHelper.BitmapUtil.makeCircle(bitmap);
    }

    return null;
  }

  /**
   * The plain instance sets both store flags to false. For it, loadBitmap never calls
   * loadFromStores.
   */
  public static synchronized ContactPhotoLoader getInstance() {
    if (instance == null) {
      instance = new ContactPhotoLoader(false, true, false);
    }
    return instance;
  }

  /**
   * The database instance also searches the conversation thread photo stored for the key.
   */
  public static synchronized ContactPhotoLoader getDatabaseInstance() {
    if (databaseInstance == null) {
      databaseInstance = new ContactPhotoLoader(true, true, false);
    }
    return databaseInstance;
  }


  /**
   * Looks for a locally stored picture in the conversation media or the profile cache;
   * if none is found, enqueues a download of the picture.
   *
   * @return loaded bitmap, or null
   */
  private Bitmap loadFromStores(String key, ContactType contactType, boolean loadFromConversationMedia,
                                boolean loadFromProfileCache) {
    // Conversation media takes precedence. When it is enabled, the profile cache branch is never
    // reached, even if this lookup finds nothing. Only the first row is read, and its column 0 is
    // parsed as a JSON MediaObject.
    if (loadFromConversationMedia) {
      ConversationDatabase db = null;
      Cursor conversationCursor = null;
      try {
        db = ConversationDatabase.getInstance().open();
        conversationCursor = db.getThreadPhotoByAddress(key);
        if (conversationCursor.moveToFirst()) {
          String sticker = conversationCursor.getString(0);
          if (!TextUtils.isEmpty(sticker)) {
            MediaObject mediaObject = MediaObject.fromJson(sticker);
            if (mediaObject != null) {
              if (!TextUtils.isEmpty(mediaObject.getLocalPath()) &&
                  IoUtils.FileUtils.exists(mediaObject.getLocalPath())) {
                // An existing local file wins over the server URL. A URL alone only enqueues a
                // CONVERSATION_FALLBACK download, and the method then returns null.
                return UIHelper.BitmapUtil.cropCenterFromFile(mediaObject.getLocalPath(), 100, 100);
              } else if (!TextUtils.isEmpty(mediaObject.getServerUrl())) {
                MediaObjectDownloadManager.getInstance().enqueueContactPicture(
                    new ContactPictureMedia(mediaObject.getServerUrl(), null),
                    key, DownloadContactPicture.PictureSource.CONVERSATION_FALLBACK, contactType);
              }
            }
          }
        }
      } finally {
        // The cursor is closed before the database. The finally block also runs on the early
        // return above.
        IoUtils.DbUtils.close(conversationCursor);
        IoUtils.DbUtils.close(db);
      }
    } else {
      // A cached entry counts only if it has a server URL. A cached local file that still exists
      // is cropped to 100 by 100; otherwise the URL is handed to downloadPictureForAddress.
      if (loadFromProfileCache) {
        MediaObject mediaObject = ProfileImageCache.getInstance().getMedia(key);
        if (mediaObject != null && !TextUtils.isEmpty(mediaObject.getServerUrl())) {
          if (!TextUtils.isEmpty(mediaObject.getLocalPath()) && IoUtils.FileUtils.exists(mediaObject.getLocalPath())) {
            return UIHelper.BitmapUtil.cropCenterFromFile(mediaObject.getLocalPath(), 100, 100);
          } else {
            downloadPictureForAddress(mediaObject.getServerUrl(), key, contactType);
          }
        } else {
          ConversationDatabase db = null;
          Cursor inboxCursor = null;
          // lookupName returns the empty string in this class, so the inbox scan below runs unless
          // a subclass supplies a URL.
          String profilePicUrl = lookupName(key, contactType);
          // if we don't have an url we try to find it in the inbox
          if (TextUtils.isEmpty(profilePicUrl)) {
            try {
              db = ConversationDatabase.getInstance().open();
              // try to get the url from existing groups
              inboxCursor = db.getInboxUnfiltered();
              // The scan stops at the first row that yields a URL. Column 24 of each inbox row is
              // parsed as a GroupMember list, and a member matches only when its primary address
              // equals the key exactly, case included.
              while (inboxCursor.moveToNext() && TextUtils.isEmpty(profilePicUrl)) {
                List<GroupMember> groupMembers = GroupMember.parseList(inboxCursor.getString(24));
                for (GroupMember gm : groupMembers) {
                  if (gm.getPrimaryAddress().equals(key) && !TextUtils.isEmpty(gm.getProfilePicUrl())) {
                    profilePicUrl = gm.getProfilePicUrl();
                    break;
                  }
                }
              }
            } finally {
              IoUtils.DbUtils.close(inboxCursor);
              IoUtils.DbUtils.close(db);
            }
          }

          if (!TextUtils.isEmpty(profilePicUrl)) {
            // then download the picture
            downloadPictureForAddress(profilePicUrl, key, contactType);
          }
        }
      }
    }
    return null;
  }

  /**
   * Enqueues with the TEMP_STORAGE source and an empty string as the second media argument, while
   * the other enqueue calls pass null.
   */
  private static void downloadPictureForAddress(String url, String address, ContactType contactType) {
    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(url), "empty url!");
    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "empty address!");

    ContactPictureMedia media = new ContactPictureMedia(url, "");
    MediaObjectDownloadManager.getInstance().enqueueContactPicture(media, address,
        DownloadContactPicture.PictureSource.TEMP_STORAGE, contactType);
  }

  /**
   * Hook for subclasses to supply a picture URL for a key. This class always returns the empty
   * string.
   */
  protected String lookupName(String key, ContactType contactType) {
    return "";
  }

  /**
   * Lookup order: ContactManager, when shouldUseContactManager allows it; then DbQueries display
   * info; then the optional stores; and finally ContactManager as a last resort, when it was
   * skipped at the start.
   */
  public Bitmap loadBitmap(String key, ContactType contactType,
                           boolean loadFromConversationMedia, boolean loadFromProfileCache) {
    Bitmap result = null;

    if (shouldUseContactManager()) {
      result = ContactManager.loadContactPhoto(key, contactType);
    }

    if (result == null) {
      Pair<String, String> details = DbQueries.getDisplayInfo(key, contactType);

      // details.first is treated as a URL and details.second as a local path. Either one being
      // non-empty is enough to accept the entry, and loadFromStores then runs only when the entry
      // is null or both values are empty.
      if (details != null && (!TextUtils.isEmpty(details.first) || !TextUtils.isEmpty(details.second))) {
        String path = details.second;
        if (!TextUtils.isEmpty(path) && IoUtils.FileUtils.exists(path)) {
          result = UIHelper.BitmapUtil.cropCenterFromFile(path, 100, 100);
        } else {
          String url = details.first;
          if (!TextUtils.isEmpty(url)) {
            // When no local file exists, a NAB download is enqueued and result stays null for this
            // call.
            MediaObjectDownloadManager.getInstance().enqueueContactPicture(new ContactPictureMedia(url, null),
                key, DownloadContactPicture.PictureSource.NAB, contactType);
          }
        }
      } else if (loadFromConversationMedia || loadFromProfileCache) {
        result = loadFromStores(key, contactType, loadFromConversationMedia, loadFromProfileCache);
      }
    }

    // With the default shouldUseContactManager of true, this block never runs, because
    // ContactManager was already asked first.
    if (!shouldUseContactManager() && result == null) {
      // nothing found so far, fall back to the ContactManager
      result = ContactManager.loadContactPhoto(key, contactType);
    }
    return result;
  }

  /**
   * Subclasses can return false to move the ContactManager lookup to the end of loadBitmap.
   */
  protected boolean shouldUseContactManager() {
    return true;
  }
}
