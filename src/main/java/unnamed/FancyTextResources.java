/*
 * Registers the fixed catalog of fancy-text assets: each id string is paired through addRoute with
 * either a FontResource holding a /fonts/ path or a DrawableResource holding an R.drawable id. Ids
 * share a prefix ending in fancytext/1/, then a kind segment (font, themebackground or sticker),
 * then a name; for example the id ending sticker/Cat pairs with R.drawable.fs_sticker_cat.
 * ResourceCatalogs builds one instance in its constructor, stores it under FREE_STYLE and resolves
 * ids with getRoutes().get(resourceId), so a caller needs the whole id string, not just the
 * trailing name. The body is straight-line calls with no branching, so the catalog's contents are
 * fixed in source.
 */
package unnamed;

public class FancyTextResources extends ResourceRegistry {
    /**
     * Every call below is independent and every id in this body is distinct, so no entry here
     * collides with another, whatever the order of the calls.
     */
    @Override
    protected void registerRoutes() {
        //fonts
        addRoute("file://ROOT/resources/fancytext/1/font/AmsterdamGraffiti"       , new FontResource("/fonts/amsterdam.ttf"));
        // Font file names cannot be derived from ids: CatholicSchoolGirlsBB resolves to
        // CATHSGBR.ttf, so a new font needs both strings written out by hand.
        addRoute("file://ROOT/resources/fancytext/1/font/CatholicSchoolGirlsBB"   , new FontResource("/fonts/CATHSGBR.ttf"));
        // The path keeps the spaces of the file name, and the weight (Bold) appears only in the
        // path, not in the CourierNew id.
        addRoute("file://ROOT/resources/fancytext/1/font/CourierNew"              , new FontResource("/fonts/Courier New Bold.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/CoveredByYourGrace"      , new FontResource("/fonts/CoveredByYourGrace.ttf"));
        // The path's case is stored exactly as written: CrimeFighterBB points at the all-uppercase
        // CRIMFBRG.ttf.
        addRoute("file://ROOT/resources/fancytext/1/font/CrimeFighterBB"          , new FontResource("/fonts/CRIMFBRG.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Damion"                  , new FontResource("/fonts/Damion-Regular.ttf"));
        // Another spaced file name; the id DancingScript drops the space while the path keeps it.
        addRoute("file://ROOT/resources/fancytext/1/font/DancingScript"           , new FontResource("/fonts/Dancing Script.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Erasdust"                , new FontResource("/fonts/erasdust.ttf"));
        // EvilGeniusBB maps to EvilGenius_BB.ttf: the id joins what the file name separates with
        // an underscore.
        addRoute("file://ROOT/resources/fancytext/1/font/EvilGeniusBB"            , new FontResource("/fonts/EvilGenius_BB.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Folks"                   , new FontResource("/fonts/Folks-Normal.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Gabrielle"               , new FontResource("/fonts/Gabrielle.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Glove"                   , new FontResource("/fonts/Glove.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/GreatVibes"              , new FontResource("/fonts/GreatVibes-Regular.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/KomikaHand"              , new FontResource("/fonts/Komika_Hand.ttf"));
        // The id carries the suffix NotesOnly while the path ends in -Regular, so searching file
        // names for the id text will not find this font.
        addRoute("file://ROOT/resources/fancytext/1/font/MelodyMakerNotesOnly"    , new FontResource("/fonts/MelodyMaker-Regular.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/MyFirstCrush"            , new FontResource("/fonts/My First Crush.ttf"));
        // Lower-case, spaced file name; the id OldEvils capitalizes and joins the words.
        addRoute("file://ROOT/resources/fancytext/1/font/OldEvils"                , new FontResource("/fonts/old evils.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/Pacifico"                , new FontResource("/fonts/Pacifico.ttf"));
        // ShockTherapyBB points at a lower-case file with a _reg suffix, another case where id and
        // file name share only the stem.
        addRoute("file://ROOT/resources/fancytext/1/font/ShockTherapyBB"          , new FontResource("/fonts/shocktherapybb_reg.ttf"));
        addRoute("file://ROOT/resources/fancytext/1/font/SFToontime"              , new FontResource("/fonts/SF_Toontime.ttf"));
        // The only .otf path in the font list; FontResource keeps the full string, so the
        // extension travels with the path.
        addRoute("file://ROOT/resources/fancytext/1/font/UniversRoman55"          , new FontResource("/fonts/UniversLTStd-Roman.otf"));
        
        //theme backgrounds
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticBlue", new DrawableResource(R.drawable.fs_bg_modern_blue) );
        // Theme backgrounds start with the minimalistic group, whose ids use the word minimalistic
        // while the drawables are named fs_bg_modern_*, so the two sets of names do not line up.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticGreen", new DrawableResource(R.drawable.fs_bg_modern_green) );
        // Color names also differ: the id says Salmon while the drawable says pink.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticSalmon", new DrawableResource(R.drawable.fs_bg_modern_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticYellow", new DrawableResource(R.drawable.fs_bg_modern_yellow) );
        // Triangle is a pattern, not a color, yet sits in the same id slot as the colors of this
        // group.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticTriangle", new DrawableResource(R.drawable.fs_bg_modern_triangle) );
        // minimalisticWhite keeps an explicit White suffix, unlike the bare graffiti and music ids
        // further down.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/minimalisticWhite", new DrawableResource(R.drawable.fs_bg_modern_white) );
        
        // Girly backgrounds map by color word, with ids in camel case and drawables in lower snake
        // case, e.g. girlyBlue to fs_bg_girly_blue.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/girlyBlue", new DrawableResource(R.drawable.fs_bg_girly_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/girlyOrange", new DrawableResource(R.drawable.fs_bg_girly_orange) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/girlyRed", new DrawableResource(R.drawable.fs_bg_girly_red) );
        // Here the color lives only in the id: girlyStarsPurple resolves to fs_bg_girly_stars,
        // which names no color.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/girlyStarsPurple", new DrawableResource(R.drawable.fs_bg_girly_stars) );
        
        // Typewriter ids map directly: typewriterGreen becomes fs_bg_typewriter_green by
        // lower-casing the color and inserting an underscore.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/typewriterBlue", new DrawableResource(R.drawable.fs_bg_typewriter_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/typewriterGreen", new DrawableResource(R.drawable.fs_bg_typewriter_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/typewriterPink", new DrawableResource(R.drawable.fs_bg_typewriter_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/typewriterYellow", new DrawableResource(R.drawable.fs_bg_typewriter_yellow) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/typewriterWhite", new DrawableResource(R.drawable.fs_bg_typewriter_white) );
        
        // Vintage has two sub-styles with their own color sets, Arches in blue and orange and
        // Floral in green and pink; combinations such as vintageArchesGreen have no entry.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/vintageArchesBlue", new DrawableResource(R.drawable.fs_bg_vintage_arches_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/vintageArchesOrange", new DrawableResource(R.drawable.fs_bg_vintage_arches_orange) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/vintageFloralGreen", new DrawableResource(R.drawable.fs_bg_vintage_floral_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/vintageFloralPink", new DrawableResource(R.drawable.fs_bg_vintage_floral_pink) );
        
        // Ids use fierce while drawables use evil, e.g. fierceRed to fs_bg_evil_red.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/fierceBlue", new DrawableResource(R.drawable.fs_bg_evil_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/fiercePink", new DrawableResource(R.drawable.fs_bg_evil_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/fierceYellow", new DrawableResource(R.drawable.fs_bg_evil_yellow) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/fierceRed", new DrawableResource(R.drawable.fs_bg_evil_red) );
        
        // Chalkboard ids map straight to chalkboard drawables; Black appears as a color only in
        // this group.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/chalkboardBlack", new DrawableResource(R.drawable.fs_bg_chalkboard_black) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/chalkboardBrown", new DrawableResource(R.drawable.fs_bg_chalkboard_brown) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/chalkboardGreen", new DrawableResource(R.drawable.fs_bg_chalkboard_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/chalkboardPink", new DrawableResource(R.drawable.fs_bg_chalkboard_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/chalkboardPurple", new DrawableResource(R.drawable.fs_bg_chalkboard_purple) );
        
        // Cartoon backgrounds split into Clouds (blue, pink) and Waves (blue, green, orange,
        // yellow); the sub-style word becomes its own underscore segment in the drawable name.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonCloudsBlue", new DrawableResource(R.drawable.fs_bg_cartoon_clouds_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonCloudsPink", new DrawableResource(R.drawable.fs_bg_cartoon_clouds_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonWavesBlue", new DrawableResource(R.drawable.fs_bg_cartoon_waves_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonWavesGreen", new DrawableResource(R.drawable.fs_bg_cartoon_waves_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonWavesOrange", new DrawableResource(R.drawable.fs_bg_cartoon_waves_orange) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/cartoonWavesYellow", new DrawableResource(R.drawable.fs_bg_cartoon_waves_yellow) );
        
        // Graffiti colors map one-to-one onto fs_bg_graffiti_* drawables.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffitiBlue", new DrawableResource(R.drawable.fs_bg_graffiti_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffitiGreen", new DrawableResource(R.drawable.fs_bg_graffiti_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffitiOrange", new DrawableResource(R.drawable.fs_bg_graffiti_orange) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffitiRed", new DrawableResource(R.drawable.fs_bg_graffiti_red) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffitiYellow", new DrawableResource(R.drawable.fs_bg_graffiti_yellow) );
        // The bare id graffiti, with no color suffix, resolves to the white drawable; an id of
        // graffitiWhite has no entry here.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/graffiti", new DrawableResource(R.drawable.fs_bg_graffiti_white) );
        
        addRoute("file://ROOT/resources/fancytext/1/themebackground/musicBlue", new DrawableResource(R.drawable.fs_bg_music_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/musicGreen", new DrawableResource(R.drawable.fs_bg_music_green) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/musicPink", new DrawableResource(R.drawable.fs_bg_music_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/musicTan", new DrawableResource(R.drawable.fs_bg_music_tan) );
        // As with graffiti, the unsuffixed music id is the white variant; the other music colors,
        // including Tan, keep their suffix.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/music", new DrawableResource(R.drawable.fs_bg_music_white) );
        
        addRoute("file://ROOT/resources/fancytext/1/themebackground/calligraphyBlue", new DrawableResource(R.drawable.fs_bg_calligraphy_blue) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/calligraphyPink", new DrawableResource(R.drawable.fs_bg_calligraphy_pink) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/calligraphyTan", new DrawableResource(R.drawable.fs_bg_calligraphy_tan) );
        addRoute("file://ROOT/resources/fancytext/1/themebackground/calligraphyYellow", new DrawableResource(R.drawable.fs_bg_calligraphy_yellow) );
        // Unlike graffiti and music, calligraphy registers its white variant under an explicit
        // White suffix, so the bare id calligraphy has no entry.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/calligraphyWhite", new DrawableResource(R.drawable.fs_bg_calligraphy_white) );
        
        // A single background with no color variants; its drawable ends in _theme rather than a
        // color.
        addRoute("file://ROOT/resources/fancytext/1/themebackground/pinger", new DrawableResource(R.drawable.fs_bg_pinger_theme) );
        
        //stickers
        addRoute("file://ROOT/resources/fancytext/1/sticker/Hi"            , new DrawableResource(R.drawable.fs_sticker_hi) );
        // Stickers, starting with Hi just above, turn a camel-case id into a lower snake-case
        // drawable name, as StraightFace to fs_sticker_straight_face.
        addRoute("file://ROOT/resources/fancytext/1/sticker/StraightFace"  , new DrawableResource(R.drawable.fs_sticker_straight_face) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Jammin"        , new DrawableResource(R.drawable.fs_sticker_jammin) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/HuggingHeart"  , new DrawableResource(R.drawable.fs_sticker_hugging_heart) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Wine"          , new DrawableResource(R.drawable.fs_sticker_wine) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Coffee"        , new DrawableResource(R.drawable.fs_sticker_coffee) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Peace"         , new DrawableResource(R.drawable.fs_sticker_peace) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Stop"          , new DrawableResource(R.drawable.fs_sticker_stop) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Kiss"          , new DrawableResource(R.drawable.fs_sticker_kiss) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/PartyDog"      , new DrawableResource(R.drawable.fs_sticker_party_dog) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Fireworks"     , new DrawableResource(R.drawable.fs_sticker_fireworks) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Cat"           , new DrawableResource(R.drawable.fs_sticker_cat) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/MovieNight"    , new DrawableResource(R.drawable.fs_sticker_movie_night) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Martini"       , new DrawableResource(R.drawable.fs_sticker_martini) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/MovieTheater"  , new DrawableResource(R.drawable.fs_sticker_movie_theater) );
        // KissFace and Kiss are separate ids with separate drawables; an exact lookup of Kiss
        // never matches this entry.
        addRoute("file://ROOT/resources/fancytext/1/sticker/KissFace"      , new DrawableResource(R.drawable.fs_sticker_kiss_face) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/VideoGames"    , new DrawableResource(R.drawable.fs_sticker_video_games) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Toilet"        , new DrawableResource(R.drawable.fs_sticker_toilet) );
        // Acronym ids are lower-cased whole: TV becomes fs_sticker_tv.
        addRoute("file://ROOT/resources/fancytext/1/sticker/TV"            , new DrawableResource(R.drawable.fs_sticker_tv) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Devil"         , new DrawableResource(R.drawable.fs_sticker_devil) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/What"          , new DrawableResource(R.drawable.fs_sticker_what) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Why"           , new DrawableResource(R.drawable.fs_sticker_why) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/HandHeart"     , new DrawableResource(R.drawable.fs_sticker_hand_heart) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Nose"          , new DrawableResource(R.drawable.fs_sticker_nose) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/BirthdayCake"  , new DrawableResource(R.drawable.fs_sticker_birthday_cake) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/RainyDay"      , new DrawableResource(R.drawable.fs_sticker_rainy_day) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Bomb"          , new DrawableResource(R.drawable.fs_sticker_bomb) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Car"           , new DrawableResource(R.drawable.fs_sticker_car) );
        // NosePick is distinct from Nose above; each points at its own drawable.
        addRoute("file://ROOT/resources/fancytext/1/sticker/NosePick"      , new DrawableResource(R.drawable.fs_sticker_nose_pick) );
        // ThumbsUp resolves to fs_sticker_thumbs, with no up in the drawable name, whereas
        // ThumbsDown below keeps its down.
        addRoute("file://ROOT/resources/fancytext/1/sticker/ThumbsUp"      , new DrawableResource(R.drawable.fs_sticker_thumbs) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/ThumbsDown"    , new DrawableResource(R.drawable.fs_sticker_thumbs_down) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Waiting"       , new DrawableResource(R.drawable.fs_sticker_waiting) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Beer"          , new DrawableResource(R.drawable.fs_sticker_beer) );
        // The only sticker id containing hyphens; the drawable replaces them with underscores, so
        // the id must be passed with the hyphens intact.
        addRoute("file://ROOT/resources/fancytext/1/sticker/Skull-n-Bones" , new DrawableResource(R.drawable.fs_sticker_skull_n_bones) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Poop"          , new DrawableResource(R.drawable.fs_sticker_poop) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Puppy"         , new DrawableResource(R.drawable.fs_sticker_puppy) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/Cupcake"       , new DrawableResource(R.drawable.fs_sticker_cupcake) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/FlowerCouple"  , new DrawableResource(R.drawable.fs_sticker_flower_couple) );
        addRoute("file://ROOT/resources/fancytext/1/sticker/GivingFlower"  , new DrawableResource(R.drawable.fs_sticker_giving_flower) );
        // Last registration of the catalog; HeartBroken maps to fs_sticker_heart_broken, keeping
        // the id's word order.
        addRoute("file://ROOT/resources/fancytext/1/sticker/HeartBroken"   , new DrawableResource(R.drawable.fs_sticker_heart_broken) );
    }
}
