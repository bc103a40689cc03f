package unnamed;

/**
 * Picks the search market for a "language-COUNTRY" locale key.
 */
public class MarketUtils {
    /**
     * The key itself when its language is supported and it names a country, otherwise the
     * language's default market ("en-US" for unsupported languages).
     */
    public static String getMarketForLocale(String locale) {
        final String language = locale.split("-")[0];
        return IoUtils.LocaleUtils.isSupportedLocale(language) && locale.length() > language.length() + 1
                ? locale : IoUtils.LocaleUtils.getLocaleTag(language);
    }
}
