package unnamed;

import android.os.Message;

import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.List;

/**
 * Usage:
 * <p/>
 * Call refreshTopSongs() to refresh the list, then getTopSongs() to read it.
 * <p/>
 * Design goal:
 * <p/>
 * 1. Avoid duplicate calls to iTunes.
 * 2. Simplicity: Client code must only call 2 methods.
 */
public class ITunesTopSongsProvider implements RequestCallback
{
    /** Refresh top song list once every hour on request basis. **/
    private static final int MAX_LIST_AGE = 60 * 60 * 1000;

    /**
     * Created lazily by getInstance. The constructor registers with the event bus, so there is
     * only ever one listener for 11605 responses.
     */
    private static ITunesTopSongsProvider instance;

    private RssTopSongsRequest topSongsRequest;
    private long topSongsTimestamp;
    private List<Song> topSongs;

    private final Object songsLock = new Object();
    private final Object requestLock = new Object();

    private ITunesTopSongsProvider()
    {
        // Subscribes to responses whose what is 11605, the case handled in onRequestCompleted.
        EventBus.getInstance().register(11605, this, Integer.MIN_VALUE);
    }

    public static synchronized ITunesTopSongsProvider getInstance()
    {
        if (instance == null)
        {
            instance = new ITunesTopSongsProvider();
        }
        return instance;
    }

    /** Refresh top song list if previously out-dated.
     *  This won't necessarily result in an API call, depending on the state of the song list. **/
    public void refreshTopSongs()
    {
        // A request starts only when all three hold: the feature is available, there is no fresh
        // list and nothing is in flight. The reason is logged either way.
        boolean hasData = IoUtils.AudioFeature.isNetworkConnected();
        boolean hasValidSongs = hasFreshTopSongs();
        boolean hasOtherRequest = hasPendingRequest();
        if (hasData && !hasValidSongs && !hasOtherRequest)
        {
            requestTopSongs();
            AppLogger.getLogger().info("ITunesTopSongsProvider: refreshTopSongs(). Making new request because: ");
        }
        else
        {
            AppLogger.getLogger().info("ITunesTopSongsProvider: refreshTopSongs(). Skipping request because: ");
        }
        AppLogger.getLogger().info("ITunesTopSongsProvider: refreshTopSongs(). hasData: " + hasData
                    + ", hasValidSongs: " + hasValidSongs + ", hasOtherRequest: " + hasOtherRequest);
    }

    /** Get top song list, return null if out-dated. **/
    public List<Song> getTopSongs()
    {
        // Returns null unless the list has more than five songs and was stored under an hour ago,
        // so callers should call refreshTopSongs first.
        return hasFreshTopSongs() ? topSongs : null;
    }

    /** Make request to iTunes server on behalf of user's selected country. **/
    private void requestTopSongs()
    {
        synchronized (requestLock)
        {
            Checks.require(DebugFlags.enabled && !hasPendingRequest(), "has request in progress.");
            // Request start time, sent with the analytics event.
            topSongsTimestamp = System.currentTimeMillis();
            String country = ProfileManager.getInstance().getProfile().getCountryCode();
            topSongsRequest = new RssTopSongsRequest(country);
            // Fallback is set only for countries other than "us". The "us" retry made in
            // onRequestCompleted never sets it.
            topSongsRequest.setFallbackToDefault(!"us".equals(country));
            topSongsRequest.execute();
        }
    }

    private boolean hasPendingRequest()
    {
        boolean pending;
        synchronized (requestLock)
        {
            // A request counts as pending only while the object exists and reports pending. It is
            // nulled once its response is handled.
            pending = topSongsRequest != null && topSongsRequest.isPending();
        }
        return pending;
    }

    private boolean hasFreshTopSongs()
    {
        boolean fresh;
        synchronized (songsLock)
        {
            // Age comes from the persisted sync time, not topSongsTimestamp. A list stored at
            // 10:00 is stale from 11:00 (3,600,000 ms). A list of exactly five songs is never
            // fresh, and topSongs is null after a restart even if the stored time is recent.
            fresh = topSongs != null && topSongs.size() > 5 && (System.currentTimeMillis() - MangoSettings.ToolsSettings
                    .getTopSongsSyncSince() < MAX_LIST_AGE);
        }
        return fresh;
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message)
    {
        switch (message.what)
        {
            case 11605:
            {
                // Giphy searches answer under the same code; only the top songs request is handled.
                if (!(response instanceof RssTopSongsRequest)) break;
                RssTopSongsRequest request = (RssTopSongsRequest) response;
                int result = 0;
                if (!MessageUtils.isError(message))
                {
                    MiscHelpers.AnalyticsTracker.trackEvent("itunes song search", true, request.getUrl(), null, topSongsTimestamp);
                    RssTopSongsRequest.TopSongsResult obj = (RssTopSongsRequest.TopSongsResult) message.obj;
                    // Five or fewer songs counts as a failure, matching the threshold in
                    // hasFreshTopSongs.
                    if (obj != null && obj.getSongs() != null && obj.getSongs().size() > 5)
                    {
                        setTopSongs(obj.getSongs());
                        result = 1;
                    }
                }
                synchronized (requestLock)
                {
                    // Cleared before the retry check, so hasPendingRequest is false unless a retry
                    // is started.
                    topSongsRequest = null;
                    // Retry w/ default country code ('us') if request fails for the first time (for clients outside the US).
                    if (result == 0 && request.shouldFallbackToDefault())
                    {
                        AppLogger.getLogger().info("ITunesTopSongsProvider: Cannot find top songs on selected country. Try default: us");
                        // Request start time, sent with the analytics event.
                        topSongsTimestamp = System.currentTimeMillis();
                        // Use default country code "us"
                        topSongsRequest = new RssTopSongsRequest("us");
                        topSongsRequest.execute();
                    }
                }
                break;
            }
        }
    }

    /** Invoke to update the instance list **/
    private void setTopSongs(List<Song> songs)
    {
        Checks.require(DebugFlags.enabled && songs != null && songs.size() > 5, "invalid song list");
        synchronized (songsLock)
        {
            this.topSongs = songs;
            // Set under songsLock together with the list, so the freshness check never sees one
            // without the other.
            MangoSettings.ToolsSettings.setTopSongsSyncSince(System.currentTimeMillis());
            AppLogger.getLogger().info("ITunesTopSongsProvider: updated top songs list! Size: " + songs.size());
        }
    }
}
