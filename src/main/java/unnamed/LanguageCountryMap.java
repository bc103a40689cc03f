/*
 * HashMap pairing five language codes with one country code each, filled at construction.
 */
package unnamed;

import java.util.HashMap;

final class LanguageCountryMap extends HashMap<String, String> {
	LanguageCountryMap() {
		put("en", "US");
		put("es", "ES");
		put("de", "DE");
		put("it", "IT");
		put("fr", "FR");
	}
}
