package unnamed;

public class EmojiResourceRegistry extends ResourceRegistry {

    /**
     * Runs from the superclass constructor before this class's own fields are set, so it uses only
     * constant paths and drawable ids; each path is a HashMap key, so adding the same path twice
     * keeps only the later resource.
     */
    @Override
    protected void registerRoutes() {
        //Register each emoji drawable under its resource path
        addRoute("file://ROOT/resources/core/1/emoji/angel", new DrawableResource(R.drawable.fs_emoji_angel));
        addRoute("file://ROOT/resources/core/1/emoji/angry", new DrawableResource(R.drawable.fs_emoji_angry));
        addRoute("file://ROOT/resources/core/1/emoji/big_smile", new DrawableResource(R.drawable.fs_emoji_big_smile));
        addRoute("file://ROOT/resources/core/1/emoji/blushing", new DrawableResource(R.drawable.fs_emoji_blushing));
        addRoute("file://ROOT/resources/core/1/emoji/clown", new DrawableResource(R.drawable.fs_emoji_clown));
        addRoute("file://ROOT/resources/core/1/emoji/cool", new DrawableResource(R.drawable.fs_emoji_cool));
        addRoute("file://ROOT/resources/core/1/emoji/crying", new DrawableResource(R.drawable.fs_emoji_crying));
        addRoute("file://ROOT/resources/core/1/emoji/evil", new DrawableResource(R.drawable.fs_emoji_evil));
        addRoute("file://ROOT/resources/core/1/emoji/facepalm", new DrawableResource(R.drawable.fs_emoji_facepalm));
        addRoute("file://ROOT/resources/core/1/emoji/in_love", new DrawableResource(R.drawable.fs_emoji_in_love));
        addRoute("file://ROOT/resources/core/1/emoji/kiss", new DrawableResource(R.drawable.fs_emoji_kiss));
        addRoute("file://ROOT/resources/core/1/emoji/nod", new DrawableResource(R.drawable.fs_emoji_nod));
        addRoute("file://ROOT/resources/core/1/emoji/puke", new DrawableResource(R.drawable.fs_emoji_puke));
        addRoute("file://ROOT/resources/core/1/emoji/rofl", new DrawableResource(R.drawable.fs_emoji_rofl));
        addRoute("file://ROOT/resources/core/1/emoji/sad_face", new DrawableResource(R.drawable.fs_emoji_sad_face));
        addRoute("file://ROOT/resources/core/1/emoji/shake", new DrawableResource(R.drawable.fs_emoji_shake));
        addRoute("file://ROOT/resources/core/1/emoji/skeptical", new DrawableResource(R.drawable.fs_emoji_skeptical));
        addRoute("file://ROOT/resources/core/1/emoji/sleepy", new DrawableResource(R.drawable.fs_emoji_sleepy));
        addRoute("file://ROOT/resources/core/1/emoji/smilee", new DrawableResource(R.drawable.fs_emoji_smilee));
        addRoute("file://ROOT/resources/core/1/emoji/straight_face", new DrawableResource(R.drawable.fs_emoji_straight_face));
        addRoute("file://ROOT/resources/core/1/emoji/surprised", new DrawableResource(R.drawable.fs_emoji_surprised));
        addRoute("file://ROOT/resources/core/1/emoji/thinking", new DrawableResource(R.drawable.fs_emoji_thinking));
        addRoute("file://ROOT/resources/core/1/emoji/tmi", new DrawableResource(R.drawable.fs_emoji_tmi));
        addRoute("file://ROOT/resources/core/1/emoji/tongue_out", new DrawableResource(R.drawable.fs_emoji_tongue_out));
        addRoute("file://ROOT/resources/core/1/emoji/wink", new DrawableResource(R.drawable.fs_emoji_wink));
    }

    /**
     * Static holder with no state; the list is reached as EmojiResources.EmojiPaths.paths.
     */
    public static final class EmojiResources {

        public static final class EmojiPaths {
            /**
             * Lists the same 25 paths in the order registerRoutes adds them; an emoji added or
             * renamed in one place must be changed in the other, since nothing here ties the two
             * lists together.
             */
            public static final String[] paths = {
                    "file://ROOT/resources/core/1/emoji/angel", "file://ROOT/resources/core/1/emoji/angry",
                    "file://ROOT/resources/core/1/emoji/big_smile", "file://ROOT/resources/core/1/emoji/blushing",
                    "file://ROOT/resources/core/1/emoji/clown", "file://ROOT/resources/core/1/emoji/cool",
                    "file://ROOT/resources/core/1/emoji/crying", "file://ROOT/resources/core/1/emoji/evil",
                    "file://ROOT/resources/core/1/emoji/facepalm", "file://ROOT/resources/core/1/emoji/in_love",
                    "file://ROOT/resources/core/1/emoji/kiss", "file://ROOT/resources/core/1/emoji/nod",
                    "file://ROOT/resources/core/1/emoji/puke", "file://ROOT/resources/core/1/emoji/rofl",
                    "file://ROOT/resources/core/1/emoji/sad_face", "file://ROOT/resources/core/1/emoji/shake",
                    "file://ROOT/resources/core/1/emoji/skeptical", "file://ROOT/resources/core/1/emoji/sleepy",
                    "file://ROOT/resources/core/1/emoji/smilee", "file://ROOT/resources/core/1/emoji/straight_face",
                    "file://ROOT/resources/core/1/emoji/surprised", "file://ROOT/resources/core/1/emoji/thinking",
                    "file://ROOT/resources/core/1/emoji/tmi", "file://ROOT/resources/core/1/emoji/tongue_out",
                    "file://ROOT/resources/core/1/emoji/wink"
            };
        }
    }

}
