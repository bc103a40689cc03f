/*
 * Resolves photo-loader keys that are usernames to the matching contact's photo URL. One shared
 * instance is used, with file cache and memory cache off and name resolution on.
 */
package unnamed;

import android.text.TextUtils;

public class UsernameContactLoader extends ContactPhotoLoader {

    private static UsernameContactLoader instance;

    public static synchronized UsernameContactLoader getInstance() {
        if (instance == null) {
            instance = new UsernameContactLoader(false, false, true);
        }
        return instance;
    }

    protected UsernameContactLoader(boolean enableFileCache, boolean enableMemCache, boolean resolveNames) {
        super(enableFileCache, enableMemCache, resolveNames);
    }

    @Override
    protected String lookupName(String key, ContactFactory.ContactType contactType) {

        // Empty keys and any contact type other than USERNAME resolve to an empty string, while a
        // username with no matching contact resolves to null.
        if (TextUtils.isEmpty(key) || contactType != ContactFactory.ContactType.USERNAME) {
            return "";
        }

        MangoContact mc = ContactRepository.findByUsername(key);
        // The name this resolves to is the contact's photo URL, which the loader downloads.
        return mc != null ? mc.getPhotoUrl() : null;
    }

    @Override
    protected boolean shouldUseContactManager() {
        return false;
    }
}
