/*
 * Lazily created singleton that maps four fancy text sticker URLs to the drawable ids of each
 * sticker's last frame. The map is filled once in the constructor and only read afterwards.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FancyTextStickerMap {
    private static FancyTextStickerMap instance;

    private Map<String, Integer> stickerFrames;

    private FancyTextStickerMap() {
        this.populateStickers();
    }

    public static FancyTextStickerMap getInstance() {
        if (instance == null) {
            instance = new FancyTextStickerMap();
        }
        return instance;
    }

    private void populateStickers() {
        stickerFrames = new HashMap<>(4);
        stickerFrames.put("file://ROOT/resources/fancytext/1/sticker/Kiss", R.drawable.fs_sticker_kiss_last_frame);
        stickerFrames.put("file://ROOT/resources/fancytext/1/sticker/What", R.drawable.fs_sticker_what_last_frame);
        stickerFrames.put("file://ROOT/resources/fancytext/1/sticker/Why", R.drawable.fs_sticker_why_last_frame);
        stickerFrames.put("file://ROOT/resources/fancytext/1/sticker/HandHeart", R.drawable.fs_sticker_hand_heart_last_frame);
    }

    public int getStickerFrame(String stickerUrl) {
        Integer frameId = stickerFrames.get(stickerUrl);
        // Guards the unboxing: an unknown or null URL gives 0 instead of a NullPointerException,
        // and only an exact URL string matches.
        return frameId == null ? 0 : frameId;
    }
}
