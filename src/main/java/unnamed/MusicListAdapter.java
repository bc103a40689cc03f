/*
 * Holds a list of songs for a recycler view, keeps the selected song as the top row, and marks
 * which row is playing or being previewed. setSongs replaces the list and carries the selected
 * song over as row 0. selectSong toggles the selection and re-sorts so the selected entry leads
 * and the rest keep their original order. A current URL, start time and duration for playback,
 * plus a separate preview URL, are applied to the rows on each refreshItems. Songs are matched
 * everywhere by their preview audio URL.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.MangoMusicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

public class MusicListAdapter extends BaseRecyclerAdapter {
    public enum ListType {
        TOP_SONGS,
        SEARCH
    }

    /**
     * Pairs a song with its index in the list it came from; for unselected songs, that index sets
     * the sort order.
     */
    static final class SongEntry {
        private Song song;
        private int position;

        public SongEntry(Song song, int position) {
            this.song = song;
            this.position = position;
        }

        @Override
        public String toString() {
            return "(" + song.toString() + ", " + position + ")";
        }

        public String getPreviewUrl() {
            return song.getPreviewAudioUrl();
        }
    }

    public static class MusicViewHolder extends ItemViewHolder implements View.OnClickListener {
        private MangoMusicItem musicItem;

        public MusicViewHolder(View itemView) {
            super(itemView);
            musicItem = (MangoMusicItem)itemView;
        }

        public void bindSong(Song song, boolean selected, long startTime, int playbackDuration) {
            musicItem.bind(song, selected, startTime, playbackDuration);
        }
    }

    /**
     * As an inner class, it reads the adapter's selectedUrl each time it compares.
     */
    class SongComparator implements Comparator<SongEntry> {
        private SongComparator() {
        }

        @Override
        public int compare(SongEntry lhs, SongEntry rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(SongEntry lhs, SongEntry rhs) {
            // The selected entry sorts ahead of all others, and the rest sort by original index.
            // For example, with C selected and A at 0, B at 1 and C at 2, the order becomes C, A,
            // B.
            if (lhs.getPreviewUrl().equals(selectedUrl)) {
                return -1;
            }

            if (rhs.getPreviewUrl().equals(selectedUrl)) {
                return 1;
            }

            return lhs.position < rhs.position ? -1 : 1;
        }
    }

    private ListType listType;
    /**
     * Size of the list last given to setSongs; songs can hold more rows than this.
     */
    private int count;
    private List<SongEntry> songs = new ArrayList<>();
    private String previewUrl;
    private String selectedUrl;
    private String currentUrl;
    private long lastPlayStart;
    private int playbackDuration;
    /**
     * Row the selected song was at before it moved to the top (0 after setSongs), or -1 when
     * nothing is selected.
     */
    private int selectedIndex = -1;
    private MangoMusicItem.MusicItemListener musicEventListener;
    private SongComparator comparator = new SongComparator();

    public MusicListAdapter() {
        listType = ListType.TOP_SONGS;
    }

    public Song getSong(int position) {
        return songs.get(position).song;
    }

    @Override
    protected ItemViewHolder buildHolder(ViewGroup parent, int viewType) {
        return createMusicHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMusicHolder((MusicViewHolder) holder, position);
    }

    protected MusicViewHolder createMusicHolder(ViewGroup parent, int viewType) {
        MangoMusicItem itemView = new MangoMusicItem(parent.getContext());
        // The listener is captured when a holder is built, so set it before the list creates its
        // views.
        itemView.setOnMusicItemEventListener(musicEventListener);
        return new MusicViewHolder(itemView);
    }

    public void bindMusicHolder(MusicViewHolder holder, int position) {
        Song song = songs.get(position).song;

        boolean playing = !TextUtils.isEmpty(currentUrl) && currentUrl.equals(song.getPreviewAudioUrl());
        boolean preview = !playing && !TextUtils.isEmpty(previewUrl) && previewUrl.equals(song.getPreviewAudioUrl());

        long playbackStartTime;
        int playbackDuration;
        // A playing row gets the real start time and duration, a preview-only row gets start -1
        // and duration 0, and any other row gets 0 and 0.
        if (playing) {
            playbackStartTime = lastPlayStart;
            playbackDuration = this.playbackDuration;
        } else if (preview) {
            playbackStartTime = -1;
            playbackDuration = 0;
        } else {
            playbackStartTime = 0;
            playbackDuration = 0;
        }

        holder.bindSong(song, song.getPreviewAudioUrl().equals(selectedUrl), playbackStartTime, playbackDuration);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void setOnMusicItemEventListener(MangoMusicItem.MusicItemListener musicItemListener) {
        this.musicEventListener = musicItemListener;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setSongs(List<Song> songs, ListType listType) {
        this.count = songs.size();

        // Read before clearSelection, since it relies on selectedUrl still being set.
        SongEntry currentSong = getCurrentItem();

        List<SongEntry> entries = new ArrayList<>();

        for (int i = 0; i < songs.size(); i++) {
            // The new list's copy of the selected song is skipped so it appears only once, at the
            // top. For example, selected B with [A, B, C] gives B, A, C.
            if (currentSong == null || !currentSong.song.getPreviewAudioUrl().equals(songs.get(i).getPreviewAudioUrl())) {
                entries.add(new SongEntry(songs.get(i), i));
            }
        }

        clearSelection();

        if (currentSong != null) {
            entries.add(0, currentSong);
            selectedIndex = 0;
            selectedUrl = currentSong.song.getPreviewAudioUrl();
        }

        this.songs = entries;
        this.listType = listType;

        notifyDataSetChanged();
    }

    private SongEntry getCurrentItem() {
        SongEntry result = null;

        if (!TextUtils.isEmpty(selectedUrl)) {
            Song song = getSong(0);
            Checks.require(DebugFlags.enabled && song.getPreviewAudioUrl().equals(selectedUrl), "these must match!");
            // Integer.MAX_VALUE as its index makes this entry sort after every other one once it
            // is no longer selected.
            result = new SongEntry(getSong(0), Integer.MAX_VALUE);
        }

        return result;
    }

    private void clearSelection() {
        selectedUrl = null;
        selectedIndex = -1;
    }

    public Song selectSong(int position) {
        Song previous = null;

        // Tapping the selected song again clears the selection. Only row 0 is refreshed, since the
        // selected song sits there, and the order stays as it is.
        if (getSong(position).getPreviewAudioUrl().equals(selectedUrl)) {
            clearSelection();
            notifyItemChanged(0);
        } else {
            Song newSong = getSong(position);
            selectedUrl = newSong.getPreviewAudioUrl();

            Collections.sort(songs, comparator);

            // If another song was selected from a different row, the view is told that song moved
            // from the top back to that row before the new song moves up.
            if (selectedIndex >= 0 && position != selectedIndex) {
                notifyItemMoved(0, selectedIndex);
            }

            if (position > 0) {
                notifyItemMoved(position, 0);
            }

            refreshItems();

            AppLogger.getLogger().log(Level.INFO, "MangoMusicAdapter: select item: " + newSong);
            // The value returned is the newly selected song, or null when the tap cleared the
            // selection.
            previous = newSong;
            selectedIndex = position;
        }

        return previous;
    }

    public void reset() {
        clearSelection();
        notifyDataSetChanged();
    }

    public Song getCurrentSong() {
        Song result = null;

        if (!TextUtils.isEmpty(selectedUrl)) {
            // The selected song is expected at row 0.
            result = getSong(0);
        }

        return result;
    }

    public void startPlayback(String url, int duration) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(url), "invalid song");
        Assertions.check(DebugFlags.enabled && duration > 0, "invalid playback duration");

        currentUrl = url;
        // This wall-clock start time is handed to the playing row, along with the duration, on
        // every rebind.
        lastPlayStart = System.currentTimeMillis();
        playbackDuration = duration;

        refreshItems();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setPreviewUrl(String url) {
        previewUrl = url;
        refreshItems();
    }

    public void refreshItems() {
        notifyItemRangeChanged(0, getItemCount());
    }

    public void stopPlayback() {
        playbackDuration = 0;
        // Stopping clears the preview URL as well, so afterwards no row is bound as playing or
        // preview.
        previewUrl  = null;
        currentUrl = null;
        lastPlayStart = 0;
        refreshItems();
    }

    public int indexOfUrl(String url) {
        int index = -1;

        if (!TextUtils.isEmpty(url) && songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                // Returns the first row whose preview URL matches, or -1 for an empty URL or no
                // match.
                if (songs.get(i).song.getPreviewAudioUrl().equals(url)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public ListType getListType() {
        return listType;
    }

    public int getCount() {
        return count;
    }

    public void addSong(Song song) {
        Assertions.check(DebugFlags.enabled && indexOfUrl(song.getPreviewAudioUrl()) == -1, "cannot add song if it's already there");
        // count is left unchanged, so each added song raises getHeaderItemCount by one.
        songs.add(new SongEntry(song, 0));
        notifyDataSetChanged();
    }

    public void setSelectedUrl(String url) {
        // Only the field changes: no row moves or refreshes. setSongs and getCurrentSong then
        // expect this song at row 0.
        selectedUrl = url;
    }

    /**
     * Rows shown on top of the last list: the selected song carried over when the new list does
     * not hold it, or a song added before any list. E.g. selected B with new list [A, C] gives 1.
     */
    public int getHeaderItemCount() {
        return Math.max(0, getItemCount() - count);
    }
}
