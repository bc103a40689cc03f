package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import com.galvidex.coreui.app.PingerApplication;

import java.util.HashMap;
import java.util.Map;

public class FontCatalog extends FontManager {
    /**
     * Created lazily by getCatalogInstance; every later call returns this same object, so the font
     * files are read only once per process.
     */
    private static FontCatalog instance;
    /**
     * Keyed by short names such as "damion"; getFontSize ignores the keys and matches on each
     * value's font id instead.
     */
    private Map<String, ThemeFont> fonts = new HashMap<String, ThemeFont>();

    /**
     * Builds the catalog on the first call only, and that call is when every font asset gets read.
     */
    public static FontCatalog getCatalogInstance() {
        if (FontCatalog.instance == null) {
            FontCatalog.instance = new FontCatalog();
        }

        return FontCatalog.instance;
    }

    /**
     * Loads every typeface from assets up front, so the first getCatalogInstance call reads all the font
     * files. Typeface.createFromAsset throws if a file is missing.
     */
    private FontCatalog() {
        // The application instance supplies both the string resources and the AssetManager, so it
        // must be available before the first catalog request.
        Context context = PingerApplication.getInstance();
        fonts.put("amsterdam_graffiti", new ThemeFont("file://ROOT/resources/fancytext/1/font/AmsterdamGraffiti", context.getString(R.string.font_name_amsterdam_graffiti), Typeface.createFromAsset(context.getAssets(), "fonts/amsterdam.ttf"), 20));
        fonts.put("catholic_school_girls", new ThemeFont("file://ROOT/resources/fancytext/1/font/CatholicSchoolGirlsBB", context.getString(R.string.font_name_catholic_school_girls), Typeface.createFromAsset(context.getAssets(), "fonts/CATHSGBR.ttf"), 16));
        fonts.put("courier_new", new ThemeFont("file://ROOT/resources/fancytext/1/font/CourierNew", context.getString(R.string.font_name_courier_new), Typeface.createFromAsset(context.getAssets(), "fonts/Courier New Bold.ttf"), 15));
        fonts.put("covered_by_your_grace", new ThemeFont("file://ROOT/resources/fancytext/1/font/CoveredByYourGrace", context.getString(R.string.font_name_covered_by_your_grace), Typeface.createFromAsset(context.getAssets(), "fonts/CoveredByYourGrace.ttf"), 18));
        fonts.put("crime_fighter", new ThemeFont("file://ROOT/resources/fancytext/1/font/CrimeFighterBB", context.getString(R.string.font_name_crime_fighter), Typeface.createFromAsset(context.getAssets(), "fonts/CRIMFBRG.ttf"), 12));
        fonts.put("damion", new ThemeFont("file://ROOT/resources/fancytext/1/font/Damion", context.getString(R.string.font_name_damion), Typeface.createFromAsset(context.getAssets(), "fonts/Damion-Regular.ttf"), 19));
        fonts.put("dancing_script", new ThemeFont("file://ROOT/resources/fancytext/1/font/DancingScript", context.getString(R.string.font_name_dancing_script), Typeface.createFromAsset(context.getAssets(), "fonts/Dancing Script.ttf"), 18));
        fonts.put("eraser_dust", new ThemeFont("file://ROOT/resources/fancytext/1/font/Erasdust", context.getString(R.string.font_name_eraser_dust), Typeface.createFromAsset(context.getAssets(), "fonts/erasdust.ttf"), 17));
        fonts.put("evil_genius", new ThemeFont("file://ROOT/resources/fancytext/1/font/EvilGeniusBB", context.getString(R.string.font_name_evil_genius), Typeface.createFromAsset(context.getAssets(), "fonts/EvilGenius_BB.ttf"), 12));
        fonts.put("folks", new ThemeFont("file://ROOT/resources/fancytext/1/font/Folks", context.getString(R.string.font_name_folks), Typeface.createFromAsset(context.getAssets(), "fonts/Folks-Normal.ttf"), 15));
        fonts.put("gabrielle", new ThemeFont("file://ROOT/resources/fancytext/1/font/Gabrielle", context.getString(R.string.font_name_gabrielle), Typeface.createFromAsset(context.getAssets(), "fonts/Gabrielle.ttf"), 20));
        fonts.put("glove", new ThemeFont("file://ROOT/resources/fancytext/1/font/Glove", context.getString(R.string.font_name_glove), Typeface.createFromAsset(context.getAssets(), "fonts/Glove.ttf"), 16));
        fonts.put("great_vibes", new ThemeFont("file://ROOT/resources/fancytext/1/font/GreatVibes", context.getString(R.string.font_name_great_vibes), Typeface.createFromAsset(context.getAssets(), "fonts/GreatVibes-Regular.ttf"), 21));
        fonts.put("komika_hand", new ThemeFont("file://ROOT/resources/fancytext/1/font/KomikaHand", context.getString(R.string.font_name_komika_hand), Typeface.createFromAsset(context.getAssets(), "fonts/Komika_Hand.ttf"), 12));
        fonts.put("melody_maker", new ThemeFont("file://ROOT/resources/fancytext/1/font/MelodyMakerNotesOnly", context.getString(R.string.font_name_melody_maker), Typeface.createFromAsset(context.getAssets(), "fonts/MelodyMaker-Regular.ttf"), 16));
        fonts.put("my_first_crush", new ThemeFont("file://ROOT/resources/fancytext/1/font/MyFirstCrush", context.getString(R.string.font_name_my_first_crush), Typeface.createFromAsset(context.getAssets(), "fonts/My First Crush.ttf"), 16));
        fonts.put("old_evils", new ThemeFont("file://ROOT/resources/fancytext/1/font/OldEvils", context.getString(R.string.font_name_old_evils), Typeface.createFromAsset(context.getAssets(), "fonts/old evils.ttf"), 16));
        fonts.put("pacifico", new ThemeFont("file://ROOT/resources/fancytext/1/font/Pacifico", context.getString(R.string.font_name_pacifico), Typeface.createFromAsset(context.getAssets(), "fonts/Pacifico.ttf"), 16));
        fonts.put("shock_therapy", new ThemeFont("file://ROOT/resources/fancytext/1/font/ShockTherapyBB", context.getString(R.string.font_name_shock_therapy), Typeface.createFromAsset(context.getAssets(), "fonts/shocktherapybb_reg.ttf"), 17));
        // Unlike the other entries, this one takes its asset path from FontType.SEMI_BOLD instead
        // of a literal file name.
        fonts.put("univers_roman", new ThemeFont("file://ROOT/resources/fancytext/1/font/UniversRoman55", context.getString(R.string.font_name_univers_roman), Typeface.createFromAsset(context.getAssets(), FontType.SEMI_BOLD.getFontPath()), 15));
        fonts.put("sf_toontime", new ThemeFont("file://ROOT/resources/fancytext/1/font/SFToontime", context.getString(R.string.font_name_sf_toontime), Typeface.createFromAsset(context.getAssets(), "fonts/SF_Toontime.ttf"), 14));
    }

    public int getFontSize(String fontUrl) {
        Assertions.check( DebugFlags.enabled && fontUrl != null, "fontURL is null" );
        // Every stored size is between 12 and 21, so -1 can only mean that no entry matched.
        int fontSize = -1;

        // Linear scan over all 21 entries. HashMap order is unspecified, but each id is distinct,
        // so at most one entry can match and the order never changes the result.
        for (Map.Entry<String, ThemeFont> entry : fonts.entrySet()) {
            ThemeFont f = entry.getValue();

            if (f.getFontId().equals(fontUrl)) {
                fontSize = f.getSize();
                break;
            }
        }

        Preconditions.require(  DebugFlags.enabled && fontSize != -1, "font size was not set" );

        // Returns -1 for an unknown id, so callers must handle that value.
        return fontSize;
    }
}
