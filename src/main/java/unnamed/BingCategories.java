/*
 * Defines the fixed set of image-search categories, each with a numeric code, a display name read
 * from string resources, a fixed English label and a list of localized search terms. A static
 * block first takes the application's Resources, and the nested enum's constants then read strings
 * through it while they are built, each calling getSearchTerms to fill its term list. Every name
 * and term is therefore resolved once, with the locale in effect when the enum first loads, and
 * stays as built for the life of the loaded class. fromCode maps a stored numeric code back to its
 * constant.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Resources;

import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences Android lint's DefaultLocale check for the whole class; the uppercasing below already
 * passes the configuration locale explicitly.
 */
@SuppressLint("DefaultLocale")
public class BingCategories {
	
	/**
	 * Assigned only in the static block below and read by every enum constructor and by
	 * getSearchTerms; nothing reassigns it afterwards.
	 */
	private static Resources resources;
	static {
		// Runs when this outer class initializes, which happens before any BingCategory constant
		// is built, because the enum's first read of resources forces the outer class to
		// initialize; the application instance must already exist by then, or getResources fails
		// and neither class can load.
		Application application = MangoApplication.getInstance();
		resources = application.getResources();
	}
	
	/**
	 * Declaration order differs from code order: GIF carries code 6 but is declared third, so
	 * values() and ordinal() give BACKDROPS, CUTE, GIF, SEXY, QUOTES, NATURE while the codes run
	 * 1, 2, 6, 3, 4, 5. Anything needing the numeric code must use getCategoryCode rather than
	 * ordinal().
	 */
	public enum BingCategory {
		/**
		 * Each localized name is upper-cased with the device configuration's locale, so that
		 * language's case rules apply (in a Turkish locale, for example, i becomes dotted İ).
		 */
		BACKDROPS(1, resources.getString(R.string.bing_cat_localized_name_backdrops).toUpperCase(resources.getConfiguration().locale), "Backdrops"),
		CUTE(2, resources.getString(R.string.bing_cat_localized_name_cute).toUpperCase(resources.getConfiguration().locale), "Cute"),
		/**
		 * GIF alone keeps its localized name in the resource's own casing, with no toUpperCase
		 * call.
		 */
		GIF(6, resources.getString(R.string.bing_cat_localized_name_gif), "Gif"),
		SEXY(3, resources.getString(R.string.bing_cat_localized_name_sexy).toUpperCase(resources.getConfiguration().locale), "Sexy"),
		QUOTES(4, resources.getString(R.string.bing_cat_localized_name_quotes).toUpperCase(resources.getConfiguration().locale), "Quotes"),
		NATURE(5, resources.getString(R.string.bing_cat_localized_name_nature).toUpperCase(resources.getConfiguration().locale), "Nature");
		
		/**
		 * Key read by fromCode and passed to getSearchTerms; it must be unique among the constants
		 * and must have a matching case in the switch, or the constant falls into the default
		 * branch.
		 */
		private int categoryCode;
		private String localizedCategoryName;
		/**
		 * Fixed English label passed straight from the constant declaration, so unlike
		 * localizedCategoryName it is the same in every locale.
		 */
		private String flurryCategoryName;
		/**
		 * Built once per constant in the constructor; getCategoryNames hands out this same list
		 * object.
		 */
		private List<String> categoryNames;
		
		/**
		 * Runs during enum class initialization; calling the outer static getSearchTerms here
		 * works because it uses only the outer static resources and the int code, not any other
		 * constant.
		 */
		BingCategory(int categoryCode, String localizedCategoryName, String flurryCategoryName) {
			this.categoryCode = categoryCode;
			this.localizedCategoryName = localizedCategoryName;
			// Resolves the term list from the code just stored; for example BACKDROPS passes 1 and
			// receives the 30 terms of case 1.
			categoryNames = getSearchTerms(categoryCode);
			this.flurryCategoryName = flurryCategoryName;
		}

		public int getCategoryCode() {
			return categoryCode;
		}
		
		public String getLocalizedCategoryName() {
			return localizedCategoryName;
		}
		
		/**
		 * Returns the stored ArrayList itself, not a copy, so a caller that adds, removes or
		 * reorders terms changes them for every later caller of this constant.
		 */
		public List<String> getCategoryNames() {
			return categoryNames;
		}
		
		public String getFlurryCategoryName() {
			return flurryCategoryName;
		}
		
		/**
		 * Linear scan over values() returning the first constant whose code matches; fromCode(6)
		 * checks BACKDROPS and CUTE, then returns GIF on the third step. Because the first match
		 * wins, a duplicated code would make the later constant unreachable through this method.
		 */
		public static BingCategory fromCode(int categoryCode) {
			for(BingCategory category : BingCategory.values()) {
				if(categoryCode == category.getCategoryCode()) {
					return category;
				}
			}
			
			// Reached only when no constant has the code, for example fromCode(0) or fromCode(7);
			// Checks.require is handed false, and if it returns instead of throwing, the caller
			// gets BACKDROPS rather than an error.
			Checks.require(false, "category not found!");
			return BingCategory.BACKDROPS;
		}
	}
	
	/**
	 * Builds a new list on each call by reading every term from string resources in a fixed order,
	 * so the list order matches the add order below; the lists hold 30 terms for codes 1, 2, 3, 5
	 * and 6 and 27 for code 4. A string id missing from resources makes getString throw
	 * Resources.NotFoundException, which during enum construction stops BingCategory from loading
	 * at all.
	 */
	private static List<String> getSearchTerms(int categoryCode) {
		List<String> searchTerms = new ArrayList<String>();
		
		// Keyed by the raw int code, so each case must match the code passed by the constant named
		// in its trailing comment; the comments are the only link between a case and its constant.
		switch(categoryCode) {
		// Code 1 builds the BACKDROPS list of 30 terms, read in four groups.
		case 1: // BACKDROPS
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_blurry_city));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_blurred_lights_background));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_blur_citylights_dreamy_hearts));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_tumblr_bakcground));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hipster_backgrounds_tumblr));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_ambient_backgrounds));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_textures));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_material_bakcgrounds));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fabric));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_surfaces));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_vintage));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_texture_background));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_gradient));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fall_colors));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_pattern));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_polka_dots));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_dots));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_black_and_white));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_screensaver));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_candy));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_wood));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_wood_grain));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_long_exposure));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_glass_texture));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_roads));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_space));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_deep_spaces));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_windy_nights));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_mosaic));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_picasso_wallpaper));
			
			break;
		// Code 2 builds the CUTE list of 30 terms.
		case 2: // CUTE
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_baby));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_laughing_baby));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_happy_baby));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_newborn_babies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_baby_boy));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cutest_baby));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_female_babies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_funny_babies));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_too_cute));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_adorable_cute_puppies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_puppies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_very_cute_puppies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_bichon_frise));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_all_cute_dogs));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_all_cute_dogs_breeds));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_super_cute_dogs));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_boo));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_fluffy_kittens));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_cat));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_very_cute_cats_and_dogs));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_really_cute_cats));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_baby_monkey));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_baby_farm_animals));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_baby_panda));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hedgehog_cute));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_lamb_cute));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_geico_pig));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fluffypups));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_animals_with_big_ears));
			
			break;
		// Code 3 builds the SEXY list of 30 terms.
		case 3: // SEXY
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_romantic_sexy_couple_photography));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beaches_abs));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beaches_abs_celebuzz));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beach_bodies));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hott));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_heart_in_the_sand));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_men_in_uniform));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hot_couples));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_intimacy));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_intimate_couple));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_red_lipstick));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_couple_kissing));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_tip_toe_kissing));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_romance));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_romantic_kiss));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_kissing_in_rain));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_firemen));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_cowboys));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_men_in_uniform_2));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_men_in_uniform_3));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_actors_body));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sexy_latinos));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_victoria_secret_models));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_calvin_klein));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_male_body));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_washboard_abs));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_abercrombie));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hollister_ads));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_most_handsome_cowboys));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_couples_kissing));
			
			break;
		// Code 4 builds the QUOTES list, the only one with 27 terms rather than 30.
		case 4: // QUOTES
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_pinterest_love_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_smile_quotes_tumblr));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_love_quotes_tumblr));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_love_quotes_instagram));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_robert_frost_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_inspirational_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_short_inspirational_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_quotes_about_life));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_rose_quotes_and_sayings));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_quotes_about_roses));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_short_poems));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sappy_love_song_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fairy_tale_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_anime_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_90s_cartoon_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_emo_cartoons));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sun_tzu_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_einstein_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_timing_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sports_quotes));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_quotes_from_the_notebook));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_quotes_from_dr_seuss));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_quotes_from_mr_rogers));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sesame_street_character_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_princess_bride_best_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_buzzfeed_quotes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_happiness_quotes_pinterest));
			
			break;
		// Code 5 builds the NATURE list of 30 terms.
		case 5: // NATURE
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_gorgeous_landscapes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_breathtaking_landscapes));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_awesome_landscapes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beach_landscapes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_most_beautiful_landscapes));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beautiful_landscape_photography));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beautiful_nature_photography));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_most_beautiful_images_of_nature));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_landscape_photography_gallery));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_redwood_background));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_17_mile_drive));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_most_beautiful_beaches));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_beautiful_coastal));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_coast));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_palm_trees_tumblr));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_amazing_waterfalls));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_coral_reef));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_deep_sea));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cloudy_sunset));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_yellowstone));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_colorful_sunset));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_snow_backgrounds));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_galapagos_background));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_iguazu_falls));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_patagonia));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_northern_lights));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_sunrise));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_flower));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_rain));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_leaves));
			
			break;
		// Code 6 belongs to GIF even though GIF is declared third among the constants; its list
		// has 30 terms.
		case 6: // GIF
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fun));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_laugh));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_lol));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cool));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_amazing));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_funny));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_party));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_buzzfeed));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_shitty_robots));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_wink));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_snl));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_dancing));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_cute_cats));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_table_flip));
			
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_photo_bomb));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_selfie));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_yolo));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_chuck_norris));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_shocked));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_angry));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_prank));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hillarious));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fml));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_frown));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hair_flip));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_happy_dance));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_fist_pump));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_hi_five));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_meh));
			searchTerms.add(resources.getString(R.string.bing_cat_search_term_eat_it));
			
			break;
		// No current constant passes a code outside 1 to 6; if one is added without a case and
		// Checks.require returns, that constant ends up with an empty term list.
		default:
			Checks.require(false, "cannot create cateogry names for category: " + categoryCode);
		}
		
		// The list goes straight into the calling constant's categoryNames, with no copy in
		// between.
		return searchTerms;
	}
}
