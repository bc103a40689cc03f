package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

/**
 * A {@link android.content.SharedPreferences} wrapper caching profile images by address.
 */
public final class ProfileImageCache {

    /**
     * Stored in the private "profile_images" file, keyed by address, with the MediaObject's JSON
     * as the value.
     */
    private SharedPreferences preferences;

    private static ProfileImageCache instance;

    private ProfileImageCache() {
        this.preferences = CoreApplication.getCoreInstance().getApplicationContext()
                .getSharedPreferences("profile_images", Context.MODE_PRIVATE);
    }

    public static synchronized ProfileImageCache getInstance() {
        if (instance == null) {
            instance = new ProfileImageCache();
        }

        return instance;
    }

    /**
     * Returns the profile image associated with the given address, if such mapping exists.
     *
     * @param address the given address
     * @return the {@link MediaObject} associated for the given address, or {@code null} if
     * there is no such mapping
     */
    public MediaObject getMedia(String address) {
        // The address must be non-empty.
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "invalid address");

        if (preferences.contains(address)) {
            // The contains check comes first, so a missing mapping returns null instead of parsing
            // the "" default.
            return MediaObject.fromJson(preferences.getString(address, ""));
        }

        return null;
    }

    /**
     * Sets the profile image associated with the given address.
     *
     * @param address    the given address for which to set the image
     * @param mediaObject the chat image
     */
    public void putMedia(String address, MediaObject mediaObject) {
        Assertions.check(DebugFlags.enabled && mediaObject != null, "invalid media object");
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "invalid address");

        // apply persists asynchronously.
        preferences.edit().putString(address, MediaObject.toJsonOrNull(mediaObject).toString()).apply();
    }

    /**
     * Removes the profile image associated with the given address.
     *
     * @param address the given address
     */
    public void removeMedia(String address) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "invalid address");

        // commit writes synchronously, unlike putMedia and reset, which use apply.
        preferences.edit().remove(address).commit();
    }

    /**
     * Resets the image cache.
     */
    public static void reset() {
        if (instance != null) {
            // Stored entries are cleared before the instance is dropped. The next getInstance
            // reopens the same file.
            instance.preferences.edit().clear().apply();
            instance = null;
        }
    }
}
