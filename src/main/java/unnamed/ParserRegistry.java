/*
 * Keeps one lazily created JsonConverter per ContentType in a static map, so every caller asking
 * for a type gets the same converter. getParser() looks the type up, builds and stores a converter
 * on a miss, and then reads the map again. Map reads and writes are taken under one shared lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ParserRegistry {

    /**
     * Holds at most one converter per ContentType; entries are never removed.
     */
    private static Map<ContentType, JsonConverter> parsers = new HashMap<>();

    private static Object lock = new Object();

    /**
     * The lookup and the creation lock separately, so the second findParser() call returns
     * whatever the map holds once createParser() has finished.
     */
    public static JsonConverter getParser(ContentType type) {
        if (findParser(type) == null) {
            createParser(type);
        }

        return findParser(type);
    }

    /**
     * Maps each handled type to a new converter instance; for a type reaching the default branch,
     * parser stays null and nothing is stored.
     */
    private static void createParser(ContentType type) {
        synchronized (lock) {
            Checks.require(DebugFlags.enabled && (findParser(type) == null),
                    "cannot create an instance if it already exists!");

            JsonConverter parser = null;
            switch (type) {
                case FREE_STYLE_STICKER: {
                    parser = new StickerSerializer();
                    break;
                }
                case CHATAGRAM: {
                    parser = new MediaItemConverter();
                    break;
                }
                case JUKE_VOX: {
                    parser = new AudioEffectSerializer();
                    break;
                }
                case FREE_STYLE_THEME: {
                    parser = new FreeStyleThemeParser();
                    break;
                }
                case VIDEO_CHAT: {
                    parser = new SongTextSerializer();
                    break;
                }
                case RICH_TEXT: {
                    parser = new TextContentSerializer();
                    break;
                }
                case GIF_CHAT: {
                    parser = new TextMessageSerializer();
                    break;
                }

                case MANGO_IMAGE:
                    parser = new CardJsonConverter();
                    break;
                case MANGO_VIDEO:
                    parser = new RichMediaJsonConverter();
                    break;
                case MANGO_LIGHT:
                    parser = new TextElementJsonConverter();
                    break;
                default:
                    Checks.require(false, "unhandled rich message type: " + type);
            }

            // Guards against storing null for types that fell through to the default branch.
            if (parser != null) {
                parsers.put(type, parser);
            }

            Checks.require(DebugFlags.enabled && (findParser(type) != null),
                    "parser must exist after create procedure!");
        }
    }

    /**
     * Shares the lock with createParser(), so a read never overlaps a write to the HashMap.
     */
    private static JsonConverter findParser(ContentType type) {
        synchronized (lock) {
            return parsers.get(type);
        }
    }
}
