/*
 * Turns emoticon text such as ":-)" into image spans inside a Spannable, and decodes sticker GIFs
 * in the background. At construction, initEmojiMap maps every emoticon spelling to an EmojiEntry,
 * and initKeyLists then sorts those keys by length and records their first characters.
 * buildSpannable scans the text and, at each position, picks the longest matching key. For each
 * match it attaches a span whose image comes from GifCache or from a fresh GifDecoder.
 * decodeSticker shares decodePending, decodeThread and decodeLock with the inner DecodeThread, so
 * a burst of requests is collapsed onto one worker thread.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class EmojiManager {


    private static EmojiManager instance;
    /**
     * These lists hold the emoji map's keys split by length, from two to seven characters;
     * initKeyLists fills them and the search reads them.
     */
    private List<String> twoCharKeys, threeCharKeys, fourCharKeys;
    private List<String> fiveCharKeys, sixCharKeys, sevenCharKeys;
    /**
     * Holds the first character of every key, so the search tries a substring only where some key
     * could begin.
     */
    private Set<Character> keyFirstChars;
    private Map<String, EmojiEntry> emojiMap;

    /**
     * Each entry holds the fixed emoji root plus a base name, used both as the resource catalog
     * key and as the GifCache key, and a frame index that picks the still frame for bitmap spans.
     */
    private EmojiEntry createEntry(String basePath, int frameIndex) {
        return new EmojiEntry("file://ROOT/resources/core/1/emoji/" + basePath, frameIndex);
    }

    /**
     * Several spellings share one EmojiEntry object; for example, ":-)" and ":)" both point to the
     * same "smilee" entry.
     */
    private void initEmojiMap() {
        emojiMap = new HashMap<String, EmojiEntry>();
        EmojiEntry entry = createEntry("smilee", 4);
        emojiMap.put(":-)", entry);
        emojiMap.put(":)", entry);
        entry = createEntry("sad_face", 0);
        emojiMap.put(":-(", entry);
        emojiMap.put(":(", entry);
        entry = createEntry("big_smile", 2);
        emojiMap.put(":-D", entry);
        emojiMap.put(":-d", entry);
        emojiMap.put(":D", entry);
        entry = createEntry("surprised", 7);
        emojiMap.put(":-O", entry);
        emojiMap.put(":-o", entry);
        emojiMap.put(":O", entry);
        emojiMap.put(":o", entry);
        entry = createEntry("straight_face", 11);
        emojiMap.put(":-|", entry);
        emojiMap.put(":|", entry);
        entry = createEntry("wink", 5);
        emojiMap.put(";-)", entry);
        emojiMap.put(";)", entry);
        entry = createEntry("crying", 0);
        emojiMap.put(":'(", entry);
        emojiMap.put(":((", entry);
        emojiMap.put(";-(", entry);
        emojiMap.put(";(", entry);
        emojiMap.put(":'-(", entry);
        emojiMap.put(":-((", entry);
        entry = createEntry("kiss", 7);
        emojiMap.put(":*", entry);
        emojiMap.put(":-*", entry);
        entry = createEntry("tongue_out", 8);
        emojiMap.put(":-P", entry);
        emojiMap.put(":-p", entry);
        emojiMap.put(":P", entry);
        emojiMap.put(":p", entry);
        entry = createEntry("blushing", 5);
        emojiMap.put(":-$", entry);
        entry = createEntry("angry", 7);
        emojiMap.put("x-(", entry);
        emojiMap.put("X-(", entry);
        emojiMap.put("X(", entry);
        emojiMap.put("x(", entry);
        emojiMap.put(":@", entry);
        entry = createEntry("skeptical", 9);
        emojiMap.put("/:-)", entry);
        emojiMap.put("/:)", entry);
        emojiMap.put(">:/", entry);
        emojiMap.put(":-/", entry);
        emojiMap.put(":/", entry);
        entry = createEntry("sleepy", 10);
        emojiMap.put("|-)", entry);
        entry = createEntry("in_love", 0);
        emojiMap.put(":x", entry);
        emojiMap.put(":X", entry);
        emojiMap.put(":-x", entry);
        emojiMap.put(":-X", entry);
        entry = createEntry("evil", 8);
        emojiMap.put("]-)", entry);
        emojiMap.put(">:-(", entry);
        emojiMap.put(">:(", entry);
        entry = createEntry("facepalm", 7);
        emojiMap.put("(>_<)>", entry);
        entry = createEntry("nod", 11);
        emojiMap.put("(+_+)", entry);
        emojiMap.put("((+_+))", entry);
        entry = createEntry("shake", 0);
        emojiMap.put("(-_-)", entry);
        emojiMap.put("((-_-))", entry);
        entry = createEntry("thinking", 4);
        emojiMap.put("(?_?)", entry);
        emojiMap.put(":?", entry);
        entry = createEntry("rofl", 21);
        emojiMap.put("rofl", entry);
        emojiMap.put("ROFL", entry);
        entry = createEntry("tmi", 9);
        emojiMap.put("tmi", entry);
        emojiMap.put("TMI", entry);
        entry = createEntry("clown", 7);
        emojiMap.put(":O)", entry);
        emojiMap.put(":o)", entry);
        entry = createEntry("cool", 0);
        emojiMap.put("B-)", entry);
        emojiMap.put("b-)", entry);
        emojiMap.put("B)", entry);
        entry = createEntry("puke", 32);
        emojiMap.put(":-&", entry);
        emojiMap.put(":&", entry);
        entry = createEntry("angel", 0);
        emojiMap.put("o:-)", entry);
        emojiMap.put("O:-)", entry);
        emojiMap.put("o:)", entry);
        emojiMap.put("O:)", entry);
    }

    /**
     * Must run after initEmojiMap, because it reads emojiMap's key set. Every key defined there is
     * between two and seven characters long; for example, "(>_<)>" goes into the six-character
     * list and "((+_+))" into the seven-character list.
     */
    private void initKeyLists() {
        keyFirstChars = new HashSet<Character>();
        twoCharKeys = new ArrayList<String>();
        threeCharKeys = new ArrayList<String>();
        fourCharKeys = new ArrayList<String>();
        fiveCharKeys = new ArrayList<String>();
        sixCharKeys = new ArrayList<String>();
        sevenCharKeys = new ArrayList<String>();
        for (String key : emojiMap.keySet()) {
            switch (key.length()) {
                case 2: twoCharKeys.add(key); break;
                case 3: threeCharKeys.add(key); break;
                case 4: fourCharKeys.add(key); break;
                case 5: fiveCharKeys.add(key); break;
                case 6: sixCharKeys.add(key); break;
                case 7: sevenCharKeys.add(key); break;
                default:
                    Checks.require(DebugFlags.enabled && false, "Invalid key length");
            }
            keyFirstChars.add(key.charAt(0));
        }
    }

    private EmojiManager() {
        initEmojiMap();
        initKeyLists();
        AppLogger.getLogger().info("Emoji manager created");
    }

    /**
     * Chooses how a matched emoticon is drawn: a still image from its drawable resource, a still
     * frame taken from a cached decoded GIF, or an animated span.
     */
    enum RenderMode {
        STATIC_FROM_RES,
        STATIC_FROM_BITMAP,
        ANIMATED
    };

    /**
     * Always renders in ANIMATED mode; view is passed on to each AnimatedSpan.
     */
    public Spannable buildSpannable(String text, TextView view) {
        return buildSpannableWithMode(RenderMode.ANIMATED, text, view);
    }

    /**
     * Scans left to right and, for each match, attaches a span covering exactly the emoticon's
     * characters, leaving the rest of the text unchanged.
     */
    private Spannable buildSpannableWithMode(RenderMode mode, String text, TextView view) {
        Spannable s = new SpannableString(text);
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (keyFirstChars.contains(text.charAt(i))) {
                // Start with the longest possible key and shrink until a known key matches
                int end = i + 7;
                // end is clamped to the text length, and diff counts how far it was pulled back;
                // for example, at i=3 in "hi :-)" (length 6), end goes from 10 to 6 and diff
                // becomes 4.
                int diff = 0;
                while (end > length) {
                    end -= 1;
                    diff += 1;
                }
                // Fewer than two characters remain, and no key is shorter than two, so no later
                // position can match either; the whole scan stops rather than just this position.
                if (7 - diff < 2) {
                    break;
                }
                while (true) {
                    String key = text.substring(i, end);
                    // Trying from the longest length first means ":-((" matches the four-character
                    // crying key before the three-character ":-(" sad key can.
                    if (sevenCharKeys.contains(key) || sixCharKeys.contains(key) || fiveCharKeys.contains(key)
                            || fourCharKeys.contains(key) || threeCharKeys.contains(key)
                            || twoCharKeys.contains(key)) {
                        switch (mode) {
                            case STATIC_FROM_RES:
                                s.setSpan(createStaticSpanFromRes(key), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case STATIC_FROM_BITMAP:
                                s.setSpan(createStaticSpanFromBitmap(key), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            case ANIMATED:
                                s.setSpan(createAnimatedSpan(key, view, true), i, end, 0);
                                break;
                        }
                        // Because the for-loop adds one, the scan resumes right after the match,
                        // so an emoticon's characters are never searched again; in the "hi :-)"
                        // example, i becomes 5 and the scan ends.
                        i = end - 1;
                        break;
                    }
                    // The window shrinks by one character at a time, down to the empty substring;
                    // when end reaches i without a match, this position is skipped.
                    if (end > i) {
                        end -= 1;
                        continue;
                    }
                    break;
                }
            }
        }
        return s;
    }

    /**
     * Requires emoji to be a key of the emoji map. The decoded image is taken from GifCache when
     * it holds the entry's path. Otherwise the GIF is decoded from its raw resource on every call,
     * and that result is not stored in the cache.
     */
    public AnimatedSpan createAnimatedSpan(String emoji, TextView view, boolean asSpannable) {
        int resId = ((DrawableResource) ResourceCatalogs.getInstance()
                .getResource(ResourceCatalogs.ResourceCategory.EMOJIS, emojiMap.get(emoji).getPath())).getResId();
        String path = emojiMap.get(emoji).getPath();
        AnimatedImage ai = GifCache.getInstance().getEntry(path);
        if (ai == null) {
            GifDecoder decoder = new GifDecoder();
            decoder.load(PingerApplication.getInstance().getResources().openRawResource(resId));
            ai = new AnimatedImage(decoder);
        }
        return new AnimatedSpan(view, ai, asSpannable);
    }

    /**
     * Shared with DecodeThread and read or written only while holding decodeLock, so a request is
     * never lost between the worker finishing and a new call arriving.
     */
    private boolean decodePending = false;
    private DecodeThread decodeThread;
    private final Object decodeLock = new Object();

    /**
     * If a worker is still running, the new sticker and callback replace the ones it holds, and
     * the pending flag makes it decode once more. Of several calls made during one decode, only
     * the last sticker is decoded, and it is reported to the last callback.
     */
    public void decodeSticker(StickerImage sticker, ResultCallback callback) {
        synchronized (decodeLock) {
            if (decodeThread != null && decodeThread.isRunning()) {
                decodeThread.setSticker(sticker);
                decodeThread.setListener(callback);
                decodePending = true;
            } else {
                decodeThread = new DecodeThread(sticker, callback);
                decodeThread.start();
            }
        }
    }

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * The worker loops as long as decodePending keeps getting set, decoding the newest sticker
     * each time; the callback runs on this thread, not on the caller's thread.
     */
    class DecodeThread extends Thread {

        private StickerImage sticker;
        private ResultCallback listener;
        private boolean running;

        public DecodeThread(StickerImage sticker, ResultCallback listener) {
            this.sticker = sticker;
            this.listener = listener;
            // The worker is marked pending when it is built, so its first loop pass decodes the
            // sticker it was given.
            decodePending = true;
        }

        @Override
        public void start() {
            // running is set before the thread starts, so a decodeSticker call made before run()
            // begins already sees a live worker.
            running = true;
            super.start();
        }

        public void setSticker(StickerImage sticker) {
            this.sticker = sticker;
        }

        public void setListener(ResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            while (true) {
                StickerImage s = null;
                // The pending check and the clearing of running happen together under the lock. A
                // caller therefore either sees running still true and has its request picked up by
                // another pass, or sees false and starts a new thread.
                synchronized (decodeLock) {
                    if (!decodePending) {
                        running = false;
                        break;
                    }
                    decodePending = false;
                    s = sticker;
                }
                // Decoding happens outside the lock, so decodeSticker can replace the sticker
                // while a decode is under way.
                GifDecoder decoder = new GifDecoder();
                decoder.load(PingerApplication.getInstance().getResources().openRawResource(s.getResourceId()));
                AppLogger.getLogger().log(Level.INFO, "DecodeGif: run(): sticker=" + s + ", loopCount=" + decoder.getLoopCount());
                AnimatedImage result = new AnimatedImage(decoder);
                listener.onResult(s, result);
            }
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Builds the still span from the emoticon's drawable resource id, found through the resource
     * catalog by the entry's path.
     */
    private BitmapSpan createStaticSpanFromRes(String emoji) {
        int resId = ((DrawableResource) ResourceCatalogs.getInstance()
                .getResource(ResourceCatalogs.ResourceCategory.EMOJIS, emojiMap.get(emoji).getPath())).getResId();
        return new BitmapSpan(resId);
    }

    /**
     * Relies on GifCache already holding the path's decoded image, and uses the entry's frame
     * index to choose which frame's bitmap is shown.
     */
    private BitmapSpan createStaticSpanFromBitmap(String emoji) {
        AnimatedImage ai = GifCache.getInstance().getEntry(emojiMap.get(emoji).getPath());
        return new BitmapSpan(ai.getFrame(emojiMap.get(emoji).getFrameIndex()).getBitmap());
    }

    /**
     * The same entry objects are shared by every spelling that maps to them.
     */
    class EmojiEntry {

        private String path;
        private int frameIndex;

        EmojiEntry(String path, int frameIndex) {
            this.path = path;
            this.frameIndex = frameIndex;
        }

        String getPath() {
            return path;
        }

        int getFrameIndex() {
            return frameIndex;
        }
    }
}
