/*
 * Loads the typeface for every FontType from the app assets once, on the first getInstance call,
 * and then serves them from a map. It also keeps a most-recent-first list of up to three font ids
 * in MangoSettings.CanvasSettings, with picker fonts and other fonts stored separately according
 * to a boolean flag. FontType is the catalog. Each constant holds an asset path, display and code
 * names, layout values and a numeric id, and the id is the value that gets stored. Lookups by id
 * or by code name fall back to DEFAULT_FONT.
 */
package unnamed;

import android.graphics.Typeface;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class FontManager2 {

    /**
     * Returned by both FontType lookups when no constant matches.
     */
    public static final FontType DEFAULT_FONT = FontType.COMFORTAA;
    private static FontManager2 instance;
    /**
     * The constructor fills this with an entry for every FontType.
     */
    private Map<FontType, Typeface> typefaces;

    private FontManager2() {
        typefaces = new HashMap<FontType, Typeface>();

        // Every typeface is created up front, so all 23 asset files are read on first use. If an
        // asset cannot be read, createFromAsset throws and construction fails.
        for (FontType fontType : FontType.values()) {
            typefaces.put(fontType, Typeface.createFromAsset(PingerApplication.getInstance().getAssets(),
                    fontType.getPathToFont()));
        }
    }

    public static FontManager2 getInstance() {
        if (instance == null) {
            instance = new FontManager2();
        }

        return instance;
    }

    /**
     * This lists all 23 constants in FontType today. A newly added constant appears in the picker
     * only if it is also listed here.
     */
    public EnumSet<FontType> getPickerFonts() {
        return EnumSet.of(FontType.ANIME_ACE, FontType.ANTON, FontType.ARCHITECTS_DAUGHTER, FontType.BANGLA_SANGA,
                FontType.BAUHAUS, FontType.BERLIN, FontType.COMFORTAA, FontType.COURIER, FontType.DAFT_BRUSH,
                FontType.DIDOT, FontType.GRAND_HOTEL, FontType.IMPACT, FontType.LOVE_YA, FontType.LUCKY,
                FontType.MATRIX, FontType.NOTEWORTHY, FontType.PATRICK_HAND, FontType.PETIT_FORMAL,
                FontType.PINEAPPLE, FontType.SOURCE_SANS_PRO, FontType.SATISFY, FontType.SHOWCARD, FontType.YUMO);
    }

    public Typeface getTypeface(FontType fontType) {
        // Returns the cached instance, so all callers share one Typeface per type.
        Typeface typeface = typefaces.get(fontType);
        Assertions.check(DebugFlags.enabled && typeface != null, "cannot retrieve font for type: " + fontType);
        return typeface;
    }

    /**
     * Returns false and writes nothing when the font is already first. Otherwise it puts the
     * font's id first, shifts the older ids down and keeps at most three.
     */
    public boolean addRecentFont(FontType fontType, boolean fontPickerFonts) {
        int[] recentFontIds = MangoSettings.CanvasSettings.getRecentFonts(fontPickerFonts);
        // Index 0 is read without a length check, so getRecentFonts must return at least one id.
        // Only the first slot is compared, so a font already in the second or third slot is added
        // again.
        if (fontType.getId() == recentFontIds[0]) {
            return false;
        }

        // With stored ids {4, 21}, newSize is 3 and the result is {id, 4, 21}. With {4, 21, 0},
        // newSize is still 3 and the oldest id, 0, drops off.
        int newSize = Math.min(3, recentFontIds.length + 1);
        int[] newRecentFontIds = new int[newSize];
        newRecentFontIds[0] = fontType.getId();

        // Copies newSize - 1 older ids into slots 1 onward. This never reads past recentFontIds,
        // because newSize is at most its length plus one.
        for (int i = 0; i < newSize - 1; i++) {
            newRecentFontIds[i + 1] = recentFontIds[i];
        }

        MangoSettings.CanvasSettings.setRecentFonts(newRecentFontIds, fontPickerFonts);
        return true;
    }

    public FontType getRecentFont(boolean fontPickerFonts) {
        // If the stored id matches no constant, getFontById returns DEFAULT_FONT.
        return FontType.getFontById(MangoSettings.CanvasSettings.getFirstRecentFont(fontPickerFonts));
    }

    /**
     * Constructor arguments are: asset path, display name, code name, line spacing, font size,
     * picker font size, picker left padding, id. The ids run from 0 to 22 with no repeats, but not
     * in declaration order; for example, ARCHITECTS_DAUGHTER is 19. So ordinal() cannot replace
     * getId(), and changing an id changes which font a saved recent-font value resolves to.
     */
    public enum FontType {
        ANIME_ACE("fonts/animeace2_bld.ttf", "Anime", "AnimeAce2.0BB-Bold", 5, 13, 12, 3,0),
        ANTON("fonts/Anton.ttf", "Anton", "Anton", -15, 20, 18, 4,1),
        ARCHITECTS_DAUGHTER("fonts/ArchitectsDaughter.ttf", "Architect", "ArchitectsDaughter", -5, 17, 15, 1,19),
        BANGLA_SANGA("fonts/BanglaMN.ttf", "Bangla", "BanglaSangamMN", -15, 16, 15, 3,20),
        BAUHAUS("fonts/Bauhaus 93.ttf", "Bauhaus", "Bauhaus93", 3, 22, 20, 4,2),
        BERLIN("fonts/BRLNSDB.TTF", "Berlin", "BerlinSansFBDemi-Bold", 5, 22, 20, 4,3),
        COMFORTAA("fonts/Comfortaa-Regular.ttf", "Comfortaa", "Comfortaa", 5, 19, 15, 4,21),
        COURIER("fonts/CourierNewBold.ttf", "Courier", "Courier", 0, 18, 18, -4,4),
        DAFT_BRUSH("fonts/DaftBrush.ttf", "Daft Brush", "DaftBrush", -15, 21, 17, 3,5),
        DIDOT("fonts/didot.ttf", "Didot", "Didot", -5, 26, 17, 3,22),
        GRAND_HOTEL("fonts/GrandHotel-Regular.ttf", "Grand Hotel", "GrandHotel-Regular", -5, 26, 24, 3,16),
        IMPACT("fonts/Impact.ttf", "Impact", "Impact", 5, 20, 19, 6,6),
        LOVE_YA("fonts/LoveYaLikeASister.ttf", "Love Ya", "LoveYaLikeASister", -5, 19, 18, 4,7),
        LUCKY("fonts/LuckiestGuy.ttf", "Lucky", "LuckiestGuy-Regular", 10, 22, 18, 5,8),
        MATRIX("fonts/MatrixScriptBold.otf", "Matrix", "MatrixScriptBold", -5, 26, 25, 3,9),
        NOTEWORTHY("fonts/Noteworthy.ttc", "Noteworthy", "Noteworthy-Light", -5, 20, 18, 5,10),
        PATRICK_HAND("fonts/PatrickHandSC-Regular.ttf", "Patrick", "PatrickHandSC-Regular", -22, 23, 21, 4,11),
        PETIT_FORMAL("fonts/PetitFormalScript-Regular.ttf", "Petit Formal", "PetitFormalScript-Regular", 10, 20, 16, 3,12),
        PINEAPPLE("fonts/ArmazemPineapple-Regular.otf", "Pineapple", "ArmazemPineapple-Regular", -5, 27, 18, 6,17),
        SOURCE_SANS_PRO("fonts/SourceSansPro-Regular.ttf", "Pop Sans", "SourceSansPro-Regular", -5, 18, 19, 4,13),
        SATISFY("fonts/Satisfy-Regular.ttf", "Satisfy", "Satisfy", 5, 21, 21, 4,14),
        SHOWCARD("fonts/SHOWG.TTF", "Showcard", "ShowcardGothic-Reg", 15, 20, 15, 5,15),
        YUMO("fonts/Yumo.otf", "Yumo", "Yumo", 10, 20, 15, 3,18);

        private String pathToFont;
        private String displayName;
        private String codeName;
        private float lineSpacing;
        private int fontSize;
        private int fontPickerFontSize;
        private int fontPickerLeftPadding;
        private int id;

        private FontType(String pathToFont, String displayName, String codeName, float lineSpacing,
                         int fontSize, int fontPickerFontSize, int fontPickerLeftPadding, int id) {
            this.pathToFont = pathToFont;
            this.displayName = displayName;
            this.codeName = codeName;
            this.lineSpacing = lineSpacing;
            this.fontSize = fontSize;
            this.fontPickerFontSize = fontPickerFontSize;
            this.fontPickerLeftPadding = fontPickerLeftPadding;
            this.id = id;
        }

        public String getPathToFont() {
            return pathToFont;
        }

        public String getDisplayName() {
            return displayName;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        public int getFontSize() {
            return fontSize;
        }

        public int getFontPickerFontSize() {
            return fontPickerFontSize;
        }

        public int getFontPickerLeftPadding() {
            return fontPickerLeftPadding;
        }

        public int getId() {
            return id;
        }

        public String getCodeName() {
            return codeName;
        }

        /**
         * Scans every constant in turn. An id that matches none, such as 99, returns DEFAULT_FONT
         * (COMFORTAA).
         */
        public static FontType getFontById(int id) {
            for (FontType fontType : values()) {
                if (fontType.getId() == id) {
                    return fontType;
                }
            }

            Assertions.check(DebugFlags.enabled && false, "unknown font: id = " + id);
            return DEFAULT_FONT;
        }

        /**
         * Matching ignores case, so "anton" gives ANTON. equalsIgnoreCase is false for null, so a
         * null or unknown name gives DEFAULT_FONT.
         */
        public static FontType getFontByCodeName(String codeName) {
            for (FontType fontType : values()) {
                if (fontType.getCodeName().equalsIgnoreCase(codeName)) {
                    return fontType;
                }
            }

            return DEFAULT_FONT;
        }
    }
}
