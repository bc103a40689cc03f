/*
 * Immutable holder for song metadata. Both constructors fill the same final fields; the shorter
 * one leaves previewType null. The getters hand the values back unchanged.
 */
package unnamed;

import java.io.Serializable;

/**
 * A song found by an iTunes search or listed in the top songs feed. Serializable, so the selected
 * song survives in the canvas' saved state. Songs are matched by their preview audio url.
 */
public class Song implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved instances readable while the fields stay compatible;
     * renaming fields or changing their types can still break reading of old saved state.
     */
    private static final long serialVersionUID = 1L;

    private final String songName;
    private final String albumName;
    private final String artistName;
    private final String previewImageUrlThumb;
    private final String previewImageUrlFull;
    private final String previewAudioUrl;
    private final String previewType;
    private final String storeUrl;

    public Song(String songName, String albumName, String artistName, String previewImageUrlThumb,
                String previewImageUrlFull, String previewAudioUrl, String storeUrl) {
        // Delegates with a null previewType, so songs built this way have no preview type.
        this(songName, albumName, artistName, previewImageUrlThumb, previewImageUrlFull, previewAudioUrl, null, storeUrl);
    }

    public Song(String songName, String albumName, String artistName, String previewImageUrlThumb,
                String previewImageUrlFull, String previewAudioUrl, String previewType, String storeUrl) {
        this.songName = songName;
        this.albumName = albumName;
        this.artistName = artistName;
        this.previewImageUrlThumb = previewImageUrlThumb;
        this.previewImageUrlFull = previewImageUrlFull;
        this.previewAudioUrl = previewAudioUrl;
        this.previewType = previewType;
        this.storeUrl = storeUrl;
    }

    public String getSongName() {
        return songName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getPreviewImageUrlThumb() {
        return previewImageUrlThumb;
    }

    public String getPreviewImageUrlFull() {
        return previewImageUrlFull;
    }

    public String getPreviewAudioUrl() {
        return previewAudioUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    @Override
    public String toString() {
        // Used as a display label: name "Intro" and artist "Band" give "Intro - Band". A null name
        // or artist is printed as "null".
        return songName + " - " + artistName;
    }
}
