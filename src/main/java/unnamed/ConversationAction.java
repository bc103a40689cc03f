package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the picture of an Instagram account; once it is on disk it is kept in the profile
 * image cache under its URL, where the conversation screens look it up.
 */
public final class ConversationAction extends DownloadMediaObjectRunnable {

    public ConversationAction(InstagramAccount account) {
        super(account);
    }

    public ConversationAction(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected void onDownloadComplete() {
        ProfileImageCache.getInstance().putMedia(getMediaObject().getServerUrl(), getMediaObject());
    }
}
