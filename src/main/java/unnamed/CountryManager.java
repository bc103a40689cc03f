/*
 * Holds one in-memory table of country records and answers lookups against it by two-letter code.
 * Each record is built from literal data plus a name read from string resources. The single
 * instance is created on the first request. Its constructor registers for event 4019 and fills the
 * table, and each later 4019 callback clears and refills the same list. populateCountryList is the
 * only method that writes the shared countries list. getCountries hands out a copy, while the two
 * lookups scan the live list in sorted order and return the first record whose code matches,
 * ignoring case.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements RequestCallback so it can be passed to EventBus.register and receive
 * onRequestCompleted. The same object serves every caller through getInstance.
 */
public class CountryManager implements RequestCallback
{
    /**
     * Created lazily: stays null until the first getInstance call and is then returned on every
     * later call.
     */
    private static CountryManager sInstance;

    /**
     * Delta table read by decode. It has no elements, so decode only works when its length
     * argument is 0, where no delta is read; every call in this class passes length 0.
     */
    private static final byte[] DECODE_DELTAS = new byte[0];

    /**
     * Backing list for all lookups. It is created once in the constructor and then cleared and
     * refilled in place by populateCountryList, never reassigned, so after construction the
     * reference is always non-null.
     */
    private List<CityRecord> countries;

    /**
     * Private, so instances come only from getInstance.
     */
    private CountryManager()
    {
        // The list must exist before populateCountryList runs, because that method begins by
        // clearing it.
        countries = new ArrayList<CityRecord>();
        // Registers this object with the event bus for id 4019 before the first fill, passing
        // Integer.MIN_VALUE as the third argument. onRequestCompleted reacts to the same id by
        // rebuilding the table, so the two ids must be kept in step.
        EventBus.getInstance().register(4019, this, Integer.MIN_VALUE);
        // Fills and sorts the table during construction, so the first getInstance caller already
        // sees the complete list.
        populateCountryList();
    }

    /**
     * Returns the shared instance. On the first call it runs the constructor, so that call also
     * does the full table build, including one string-resource read per entry.
     */
    public static CountryManager getInstance()
    {
        if(sInstance == null)
            sInstance = new CountryManager();
        return sInstance;
    }

    /**
     * Rebuilds the table from scratch: it clears the list, appends one CityRecord per entry,
     * sorts, and logs the resulting size. Names are read from the context at the time of the call,
     * so each rebuild picks up whatever string resources the context resolves at that moment. The
     * order of the add calls does not decide the final order, because the sort at the end does.
     */
    private void populateCountryList()
    {
        AppLogger.getInstance().info("CountryManager: populateCountryListInternal");
        // Uses the application context, so resolving the R.string names below does not depend on
        // any activity being alive.
        Context context = PingerApplication.getInstance().getApplicationContext();
        // Clearing first makes a repeated call replace the entries instead of appending a second
        // copy of every record.
        countries.clear();
        // Argument order for every entry: English name, resource name, two-letter code, phone-code
        // digits as a string, then two doubles. The first double stays within -90..90 and the
        // second within -180..180. For example, Algeria gets "213" with 36.7 and 3.216667.
        countries.add(new CityRecord("Algeria", context.getString(R.string.Algeria), "DZ", "213", 36.7D, 3.216667D));
        countries.add(new CityRecord("Angola", context.getString(R.string.Angola), "AO", "244", -8.833333D, 13.333333D));
        // Each entry whose phone-code field comes from decode(0, 0, 0) receives the same string,
        // since decode depends only on its arguments and the fixed delta table.
        countries.add(new CityRecord("Anguilla", context.getString(R.string.Anguilla), "AI", decode(0, 0, 0), 18.220833D, -63.051667D));
        countries.add(new CityRecord("Antigua And Barbuda", context.getString(R.string.Antigua_and_Barbuda), "AG", decode(0, 0, 0), 17.116667D, -61.85D));
        countries.add(new CityRecord("Argentina", context.getString(R.string.Argentina), "AR", "54", -34.6D, -58.383333D));
        countries.add(new CityRecord("Armenia", context.getString(R.string.Armenia), "AM", "374", 40.183333D, 44.516667D));
        countries.add(new CityRecord("Aruba", context.getString(R.string.Aruba), "AW", "297", 12.516667D, -70.033333D));
        countries.add(new CityRecord("Australia", context.getString(R.string.Australia), "AU", "61", -35.308D, 149.1245D));
        countries.add(new CityRecord("Azerbaijan", context.getString(R.string.Azerbaijan), "AZ", "994", 40.416667D, 49.833333D));
        countries.add(new CityRecord("Bangladesh", context.getString(R.string.Bangladesh), "BD", "880", 23.7D, 90.35D));
        countries.add(new CityRecord("Bahamas", context.getString(R.string.Bahamas), "BS", decode(0, 0, 0), 25.066667D, -77.333333D));
        countries.add(new CityRecord("Bahrain", context.getString(R.string.Bahrain), "BH", "973", 26.216667D, 50.583333D));
        countries.add(new CityRecord("Barbados", context.getString(R.string.Barbados), "BB", decode(0, 0, 0), 13.1D, -59.616667D));
        countries.add(new CityRecord("Belarus", context.getString(R.string.Belarus), "BY", "375", 53.916667D, 27.55D));
        countries.add(new CityRecord("Belgium", context.getString(R.string.Belgium), "BE", "32", 50.85D, 4.35D));
        countries.add(new CityRecord("Belize", context.getString(R.string.Belize), "BZ", "501", 17.25D, -88.766667D));
        countries.add(new CityRecord("Benin", context.getString(R.string.Benin), "BJ", "229", 6.466667D, 2.6D));
        countries.add(new CityRecord("Bermuda", context.getString(R.string.Bermuda), "BM", decode(0, 0, 0), 32.3D, -64.783333D));
        countries.add(new CityRecord("Bhutan", context.getString(R.string.Bhutan), "BT", "975", 27.466667D, 89.641667D));
        countries.add(new CityRecord("Bolivia", context.getString(R.string.Bolivia), "BO", "591", -17.8D, -63.166667D));
        countries.add(new CityRecord("Bosnia and Herzegovina", context.getString(R.string.Bosnia_and_Herzegovina), "BA", "387", 43.866667D, 18.416667D));
        countries.add(new CityRecord("Botswana", context.getString(R.string.Botswana), "BW", "267", -25.666667D, 25.916667D));
        countries.add(new CityRecord("Brazil", context.getString(R.string.Brazil), "BR", "55", -15.783333D, -47.866667D));
        countries.add(new CityRecord("Brunei Darussalam", context.getString(R.string.Brunei_Darussalam), "BN", "673", 4.890283D, 114.942217D));
        countries.add(new CityRecord("Bulgaria", context.getString(R.string.Bulgaria), "BG", "359", 42.683333D, 23.316667D));
        countries.add(new CityRecord("Burkina Faso", context.getString(R.string.Burkina_Faso), "BF", "226", 12.333333D, -1.666667D));
        countries.add(new CityRecord("Cape Verde", context.getString(R.string.Cape_Verde), "CV", "238", 14.916667D, -23.516667D));
        countries.add(new CityRecord("Cambodia", context.getString(R.string.Cambodia), "KH", "855", 11.55D, 104.916667D));
        countries.add(new CityRecord("Cameroon", context.getString(R.string.Cameroon), "CM", "237", 3.866667D, 11.516667D));
        countries.add(new CityRecord("Canada", context.getString(R.string.Canada), "CA", decode(0, 0, 0), 45.4D, -75.666667D));
        countries.add(new CityRecord("Cayman Islands", context.getString(R.string.Cayman_Islands), "KY", decode(0, 0, 0), 19.333333D, -81.4D));
        countries.add(new CityRecord("Czech Republic", context.getString(R.string.Czech_Republic), "CZ", "420", 50.083333D, 14.466667D));
        countries.add(new CityRecord("Chad", context.getString(R.string.Chad), "TD", "235", 12.113333D, 15.05D));
        countries.add(new CityRecord("Chile", context.getString(R.string.Chile), "CL", "56", -33.433333D, -70.666667D));
        countries.add(new CityRecord("China", context.getString(R.string.China), "CN", "86", 39.916667D, 116.383333D));
        countries.add(new CityRecord("Colombia", context.getString(R.string.Colombia), "CO", "57", 4.65D, -74.05D));
        countries.add(new CityRecord("Republic of the Congo", context.getString(R.string.Republic_of_the_Congo), "CD", "242", -4.316667D, 15.316667D));
        countries.add(new CityRecord("Costa Rica", context.getString(R.string.Costa_Rica), "CR", "506", 9.933333D, -84.083333D));
        countries.add(new CityRecord("Ivory Coast", context.getString(R.string.Ivory_Coast), "CI", "225", 6.85D, -5.3D));
        countries.add(new CityRecord("Cyprus", context.getString(R.string.Cyprus), "CY", "357", 35.133333D, 33.466667D));
        countries.add(new CityRecord("Denmark", context.getString(R.string.Denmark), "DK", "45", 55.716667D, 12.566667D));
        countries.add(new CityRecord("Germany", context.getString(R.string.Germany), "DE", "49", 52.516667D, 13.383333D));
        countries.add(new CityRecord("Dominica", context.getString(R.string.Dominica), "DM", decode(0, 0, 0), 15.3D, -61.383333D));
        countries.add(new CityRecord("Dominican Republic", context.getString(R.string.Dominican_Republic), "DO", decode(0, 0, 0), 19.0D, -70.666667D));
        countries.add(new CityRecord("Ecuador", context.getString(R.string.Ecuador), "EC", "593", -0.15D, -78.35D));
        countries.add(new CityRecord("Estonia", context.getString(R.string.Estonia), "EE", "372", 59.416667D, 24.75D));
        countries.add(new CityRecord("Egypt", context.getString(R.string.Egypt), "EG", "20", 30.033333D, 31.216667D));
        countries.add(new CityRecord("El Salvador", context.getString(R.string.El_Salvador), "SV", "503", 13.666667D, -89.166667D));
        countries.add(new CityRecord("Spain", context.getString(R.string.Spain), "ES", "34", 40.433333D, -3.7D));
        countries.add(new CityRecord("France", context.getString(R.string.France), "FR", "33", 48.856667D, 2.350833D));
        countries.add(new CityRecord("Gabon", context.getString(R.string.Gabon), "GA", "241", 0.383333D, 9.45D));
        countries.add(new CityRecord("Gambia", context.getString(R.string.Gambia), "GM", "220", 13.453056D, -16.5775D));
        countries.add(new CityRecord("Ghana", context.getString(R.string.Ghana), "GH", "233", 5.55D, -0.25D));
        countries.add(new CityRecord("Greece", context.getString(R.string.Greece), "GR", "30", 37.966667D, 23.716667D));
        countries.add(new CityRecord("Grenada", context.getString(R.string.Grenada), "GD", decode(0, 0, 0), 12.05D, -61.75D));
        countries.add(new CityRecord("Guinea-Bissau", context.getString(R.string.Guinea_Bissau), "GW", "245", 11.85D, -15.566667D));
        countries.add(new CityRecord("Guatemala", context.getString(R.string.Guatemala), "GT", "502", 14.633333D, -90.5D));
        countries.add(new CityRecord("Guyana", context.getString(R.string.Guyana), "GY", "592", 6.766667D, -58.166667D));
        countries.add(new CityRecord("Haiti", context.getString(R.string.Haiti), "HT", "509", 18.533333D, -72.333333D));
        countries.add(new CityRecord("Honduras", context.getString(R.string.Honduras), "HN", "504", 14.1D, -87.216667D));
        countries.add(new CityRecord("Hong Kong", context.getString(R.string.Hong_Kong), "HK", "852", 22.278333D, 114.158889D));
        countries.add(new CityRecord("Croatia", context.getString(R.string.Croatia), "HR", "385", 45.8D, 16.0D));
        countries.add(new CityRecord("Hungary", context.getString(R.string.Hungary), "HU", "36", 47.433333D, 19.25D));
        countries.add(new CityRecord("India", context.getString(R.string.India), "IN", "91", 28.613333D, 77.208333D));
        countries.add(new CityRecord("Indonesia", context.getString(R.string.Indonesia), "ID", "62", -6.175D, 106.828333D));
        countries.add(new CityRecord("Ireland", context.getString(R.string.Ireland), "IE", "353", 53.344167D, -6.2675D));
        countries.add(new CityRecord("Iceland", context.getString(R.string.Iceland), "IS", "354", 64.133333D, -21.933333D));
        countries.add(new CityRecord("Israel", context.getString(R.string.Israel), "IL", "972", 31.783333D, 35.216667D));
        countries.add(new CityRecord("Italy", context.getString(R.string.Italy), "IT", "39", 41.9D, 12.483333D));
        countries.add(new CityRecord("Jamaica", context.getString(R.string.Jamaica), "JM", decode(0, 0, 0), 17.983333D, -76.8D));
        countries.add(new CityRecord("Japan", context.getString(R.string.Japan), "JP", "81", 35.683333D, 139.766667D));
        countries.add(new CityRecord("Jordan", context.getString(R.string.Jordan), "JO", "962", 31.95D, 35.933333D));
        // Phone codes are not unique across entries. Kazakstan and Russia both carry "7", and
        // "44", "61", "39", "590", "599", "672" and "381" also repeat, so a phone code alone does
        // not identify one record.
        countries.add(new CityRecord("Kazakstan", context.getString(R.string.Kazakstan), "KZ", "7", 51.166667D, 71.416667D));
        countries.add(new CityRecord("Kenya", context.getString(R.string.Kenya), "KE", "254", -1.266667D, 36.8D));
        countries.add(new CityRecord("Kuwait", context.getString(R.string.Kuwait), "KW", "965", 29.366667D, 47.966667D));
        countries.add(new CityRecord("Kyrgyzstan", context.getString(R.string.Kyrgyzstan), "KG", "996", 42.866667D, 74.6D));
        countries.add(new CityRecord("Lao Peoples Democratic Republic", context.getString(R.string.Lao_Peoples_Democratic_Republic), "LA", "856", 17.966667D, 102.6D));
        countries.add(new CityRecord("Latvia", context.getString(R.string.Latvia), "LV", "371", 56.95D, 24.1D));
        countries.add(new CityRecord("Lebanon", context.getString(R.string.Lebanon), "LB", "961", 33.9D, 35.533333D));
        countries.add(new CityRecord("Liberia", context.getString(R.string.Liberia), "LR", "231", 6.316667D, -10.8D));
        countries.add(new CityRecord("Lithuania", context.getString(R.string.Lithuania), "LT", "370", 54.683333D, 25.316667D));
        countries.add(new CityRecord("Luxembourg", context.getString(R.string.Luxembourg), "LU", "352", 49.6D, 6.116667D));
        countries.add(new CityRecord("Macau", context.getString(R.string.Macau), "MO", "853", 22.166667D, 113.55D));
        countries.add(new CityRecord("Macedonia", context.getString(R.string.Macedonia), "MK", "389", 42.0D, 21.433333D));
        countries.add(new CityRecord("Madagascar", context.getString(R.string.Madagascar), "MG", "261", -18.916667D, 47.516667D));
        countries.add(new CityRecord("Malawi", context.getString(R.string.Malawi), "MW", "265", -13.983333D, 33.783333D));
        countries.add(new CityRecord("Malaysia", context.getString(R.string.Malaysia), "MY", "60", 3.133333D, 101.7D));
        countries.add(new CityRecord("Mali", context.getString(R.string.Mali), "ML", "223", 12.65D, -8.0D));
        countries.add(new CityRecord("Malta", context.getString(R.string.Malta), "MT", "356", 35.883333D, 14.5D));
        countries.add(new CityRecord("Mauritania", context.getString(R.string.Mauritania), "MR", "222", 18.15D, -15.966667D));
        countries.add(new CityRecord("Mauritius", context.getString(R.string.Mauritius), "MU", "230", -20.166667D, 57.516667D));
        countries.add(new CityRecord("Mexico", context.getString(R.string.Mexico), "MX", "52", 19.05D, -99.366667D));
        countries.add(new CityRecord("Micronesia, Federated States of", context.getString(R.string.Micronesia_Federated_States_of), "FM", "691", 6.916667D, 158.15D));
        countries.add(new CityRecord("Moldova", context.getString(R.string.Moldova), "MD", "373", 47.0D, 28.916667D));
        countries.add(new CityRecord("Montserrat", context.getString(R.string.Montserrat), "MS", decode(0, 0, 0), 16.75D, -62.2D));
        countries.add(new CityRecord("Morocco", context.getString(R.string.Morocco), "MA", "212", 34.033333D, -6.85D));
        countries.add(new CityRecord("Mozambique", context.getString(R.string.Mozambique), "MZ", "258", -25.966667D, 32.583333D));
        countries.add(new CityRecord("Mongolia", context.getString(R.string.Mongolia), "MN", "976", 47.916667D, 106.883333D));
        countries.add(new CityRecord("Namibia", context.getString(R.string.Namibia), "NA", "264", -22.57D, 17.086117D));
        countries.add(new CityRecord("Netherlands", context.getString(R.string.Netherlands), "NL", "31", 52.316667D, 5.55D));
        countries.add(new CityRecord("Nepal", context.getString(R.string.Nepal), "NP", "977", 27.7D, 85.316667D));
        countries.add(new CityRecord("New Zealand", context.getString(R.string.New_Zealand), "NZ", "64", -41.283333D, 174.45D));
        countries.add(new CityRecord("Nicaragua", context.getString(R.string.Nicaragua), "NI", "505", 12.15D, -86.266667D));
        countries.add(new CityRecord("Niger", context.getString(R.string.Niger), "NE", "227", 13.533333D, 2.083333D));
        countries.add(new CityRecord("Nigeria", context.getString(R.string.Nigeria), "NG", "234", 9.066667D, 7.483333D));
        countries.add(new CityRecord("Norway", context.getString(R.string.Norway), "NO", "47", 59.933333D, 10.683333D));
        countries.add(new CityRecord("Oman", context.getString(R.string.Oman), "OM", "968", 23.6D, 58.55D));
        countries.add(new CityRecord("Austria", context.getString(R.string.Austria), "AT", "43", 48.2D, 16.35D));
        countries.add(new CityRecord("Pakistan", context.getString(R.string.Pakistan), "PK", "92", 33.666667D, 73.166667D));
        countries.add(new CityRecord("Palau", context.getString(R.string.Palau), "PW", "680", 7.35D, 134.466667D));
        countries.add(new CityRecord("Panama", context.getString(R.string.Panama), "PA", "507", 8.966667D, -79.533333D));
        countries.add(new CityRecord("Papua New Guinea", context.getString(R.string.Papua_New_Guinea), "PG", "675", -9.5D, 147.116667D));
        countries.add(new CityRecord("Paraguay", context.getString(R.string.Paraguay), "PY", "595", -25.266667D, -57.666667D));
        countries.add(new CityRecord("Peru", context.getString(R.string.Peru), "PE", "51", -12.043333D, -77.028333D));
        countries.add(new CityRecord("Philippines", context.getString(R.string.Philippines), "PH", "63", 14.583333D, 121.0D));
        countries.add(new CityRecord("Poland", context.getString(R.string.Poland), "PL", "48", 52.216667D, 21.033333D));
        countries.add(new CityRecord("Portugal", context.getString(R.string.Portugal), "PT", "351", 38.766667D, -9.15D));
        countries.add(new CityRecord("Qatar", context.getString(R.string.Qatar), "QA", "974", 25.3D, 51.516667D));
        countries.add(new CityRecord("Romania", context.getString(R.string.Romania), "RO", "40", 44.416667D, 26.1D));
        countries.add(new CityRecord("Russia", context.getString(R.string.Russia), "RU", "7", 55.75D, 37.616667D));
        countries.add(new CityRecord("Rwanda", context.getString(R.string.Rwanda), "RW", "250", -1.943883D, 30.05945D));
        countries.add(new CityRecord("St Kitts And Nevis", context.getString(R.string.St_Kitts_and_Nevis), "KN", decode(0, 0, 0), 17.25D, -62.666667D));
        countries.add(new CityRecord("St Lucia", context.getString(R.string.St_Lucia), "LC", decode(0, 0, 0), 14.016667D, -60.983333D));
        countries.add(new CityRecord("St Vincent And the Grenadines", context.getString(R.string.St_Vincent_and_the_Grenadines), "VC", decode(0, 0, 0), 13.166667D, -61.233333D));
        countries.add(new CityRecord("Sao Tome and Principe", context.getString(R.string.Sao_Tome_and_Principe), "ST", "239", 0.333333D, 6.733333D));
        countries.add(new CityRecord("Saudi Arabia", context.getString(R.string.Saudi_Arabia), "SA", "966", 24.65D, 46.766667D));
        countries.add(new CityRecord("Senegal", context.getString(R.string.Senegal), "SN", "221", 14.666667D, -17.416667D));
        countries.add(new CityRecord("Serbia", context.getString(R.string.Serbia), "RS", "381", 44.8D, 20.466667D));
        countries.add(new CityRecord("Seychelles", context.getString(R.string.Seychelles), "SC", "248", -4.616667D, 55.45D));
        countries.add(new CityRecord("Albania", context.getString(R.string.Albania), "AL", "355", 41.333333D, 19.8D));
        countries.add(new CityRecord("Sierra Leone", context.getString(R.string.Sierra_Leone), "SL", "232", 8.48445D, -13.23445D));
        countries.add(new CityRecord("Singapore", context.getString(R.string.Singapore), "SG", "65", 1.283333D, 103.833333D));
        countries.add(new CityRecord("Slovenia", context.getString(R.string.Slovenia), "SI", "386", 46.05D, 14.5D));
        countries.add(new CityRecord("Slovakia", context.getString(R.string.Slovakia), "SK", "421", 48.15D, 17.116667D));
        countries.add(new CityRecord("Solomon Islands", context.getString(R.string.Solomon_Islands), "SB", "677", -9.466667D, 159.816667D));
        countries.add(new CityRecord("South Africa", context.getString(R.string.South_Africa), "ZA", "27", -25.746111D, 28.188056D));
        countries.add(new CityRecord("South Korea", context.getString(R.string.South_Korea), "KR", "82", 37.583333D, 127.0D));
        countries.add(new CityRecord("Sri Lanka", context.getString(R.string.Sri_Lanka), "LK", "94", 6.9D, 79.9D));
        countries.add(new CityRecord("Finland", context.getString(R.string.Finland), "FI", "358", 60.166667D, 24.933333D));
        countries.add(new CityRecord("Suriname", context.getString(R.string.Suriname), "SR", "597", 5.833333D, -55.166667D));
        countries.add(new CityRecord("Sweden", context.getString(R.string.Sweden), "SE", "46", 59.35D, 18.066667D));
        countries.add(new CityRecord("Swaziland", context.getString(R.string.Swaziland), "SZ", "268", -26.316667D, 31.133333D));
        countries.add(new CityRecord("Switzerland", context.getString(R.string.Switzerland), "CH", "41", 46.95D, 7.45D));
        countries.add(new CityRecord("Taiwan", context.getString(R.string.Taiwan), "TW", "886", 25.033333D, 121.633333D));
        countries.add(new CityRecord("Tajikistan", context.getString(R.string.Tajikistan), "TJ", "992", 38.55D, 68.8D));
        countries.add(new CityRecord("Tanzania", context.getString(R.string.Tanzania), "TZ", "255", -6.173056D, 35.741944D));
        countries.add(new CityRecord("Thailand", context.getString(R.string.Thailand), "TH", "66", 13.75D, 100.483333D));
        countries.add(new CityRecord("Togo", context.getString(R.string.Togo), "TG", "228", 6.116667D, 1.216667D));
        countries.add(new CityRecord("Trinidad And Tobago", context.getString(R.string.Trinidad_and_Tobago), "TT", decode(0, 0, 0), 10.666667D, -61.516667D));
        countries.add(new CityRecord("Tunisia", context.getString(R.string.Tunisia), "TN", "216", 36.833333D, 10.15D));
        countries.add(new CityRecord("Turkey", context.getString(R.string.Turkey), "TR", "90", 39.916667D, 32.833333D));
        countries.add(new CityRecord("Turkmenistan", context.getString(R.string.Turkmenistan), "TM", "993", 37.966667D, 58.333333D));
        countries.add(new CityRecord("Turks And Caicos Islands", context.getString(R.string.Turks_and_Caicos_Islands), "TC", decode(0, 0, 0), 21.459D, -71.139D));
        countries.add(new CityRecord("Uganda", context.getString(R.string.Uganda), "UG", "256", 0.313611D, 32.581111D));
        countries.add(new CityRecord("Ukraine", context.getString(R.string.Ukraine), "UA", "380", 50.45D, 30.5D));
        countries.add(new CityRecord("United Arab Emirates", context.getString(R.string.United_Arab_Emirates), "AE", "971", 24.466667D, 54.366667D));
        countries.add(new CityRecord("United Kingdom", context.getString(R.string.United_Kingdom), "GB", "44", 51.5D, -0.116667D));
        countries.add(new CityRecord("United States", context.getString(R.string.United_States), "US", decode(0, 0, 0), 38.883333D, -77.016667D));
        countries.add(new CityRecord("Uruguay", context.getString(R.string.Uruguay), "UY", "598", -34.883333D, -56.166667D));
        countries.add(new CityRecord("Uzbekistan", context.getString(R.string.Uzbekistan), "UZ", "998", 41.266667D, 69.216667D));
        countries.add(new CityRecord("Venezuela", context.getString(R.string.Venezuela), "VE", "58", 10.5D, -66.966667D));
        countries.add(new CityRecord("Vietnam", context.getString(R.string.Vietnam), "VN", "84", 21.033333D, 105.85D));
        countries.add(new CityRecord("Virgin Islands", context.getString(R.string.Virgin_Islands), "VI", decode(0, 0, 0), 18.35D, -64.933333D));
        countries.add(new CityRecord("Fiji", context.getString(R.string.Fiji), "FJ", "679", -18.166667D, 178.45D));
        countries.add(new CityRecord("Yemen", context.getString(R.string.Yemen), "YE", "967", 15.348333D, 44.206389D));
        countries.add(new CityRecord("Zambia", context.getString(R.string.Zambia), "ZM", "260", -15.416667D, 28.283333D));
        countries.add(new CityRecord("Zimbabwe", context.getString(R.string.Zimbabwe), "ZW", "263", -17.833333D, 31.05D));
        countries.add(new CityRecord("Afghanistan", context.getString(R.string.Afghanistan), "AF", "93", 34.533333D, 69.133333D));
        countries.add(new CityRecord("American Samoa", context.getString(R.string.American_Samoa), "AS", decode(0, 0, 0), -14.279444D, -170.700556D));
        countries.add(new CityRecord("Andorra", context.getString(R.string.Andorra), "AD", "376", 42.5D, 1.516667D));
        countries.add(new CityRecord("Antarctica", context.getString(R.string.Antarctica), "AQ", "672", -90.0D, 0.0D));
        countries.add(new CityRecord("British Virgin Islands", context.getString(R.string.British_Virgin_Islands), "VG", decode(0, 0, 0), 18.431383D, -64.62305D));
        countries.add(new CityRecord("Burma (Myanmar)", context.getString(R.string.Burma_Myanmar), "BU", "95", 19.75D, 96.1D));
        countries.add(new CityRecord("Burundi", context.getString(R.string.Burundi), "BI", "257", -3.5D, 30.0D));
        countries.add(new CityRecord("Central African Republic", context.getString(R.string.Central_African_Republic), "CF", "236", 4.366667D, 18.583333D));
        countries.add(new CityRecord("Christmas Island", context.getString(R.string.Christmas_Island), "CX", "61", -10.483333D, 105.633333D));
        countries.add(new CityRecord("Cocos (Keeling) Islands", context.getString(R.string.Cocos_Islands), "CC", "61", -12.116667D, 96.9D));
        countries.add(new CityRecord("Comoros", context.getString(R.string.Comoros), "KM", "269", -11.683333D, 43.266667D));
        countries.add(new CityRecord("Cook Islands", context.getString(R.string.Cook_Islands), "CK", "682", -21.2D, -159.766667D));
        countries.add(new CityRecord("Djibouti", context.getString(R.string.Djibouti), "DJ", "253", 11.6D, 43.166667D));
        countries.add(new CityRecord("Equatorial Guinea", context.getString(R.string.Equatorial_Guinea), "GQ", "240", 3.75D, 8.783333D));
        countries.add(new CityRecord("Eritrea", context.getString(R.string.Eritrea), "ER", "291", 15.333333D, 38.916667D));
        countries.add(new CityRecord("Ethiopia", context.getString(R.string.Ethiopia), "ET", "251", 9.03D, 38.74D));
        countries.add(new CityRecord("Falkland Islands", context.getString(R.string.Falkland_Islands), "FK", "500", -51.7D, -57.85D));
        countries.add(new CityRecord("Faroe Islands", context.getString(R.string.Faroe_Islands), "FO", "298", 62.0D, -6.783333D));
        countries.add(new CityRecord("French Polynesia", context.getString(R.string.French_Polynesia), "PF", "689", -17.566667D, -149.6D));
        countries.add(new CityRecord("Georgia", context.getString(R.string.Georgia), "GE", "995", 41.716667D, 44.783333D));
        countries.add(new CityRecord("Gibraltar", context.getString(R.string.Gibraltar), "GI", "350", 36.143D, -5.353D));
        countries.add(new CityRecord("Greenland", context.getString(R.string.Greenland), "GL", "299", 64.166667D, -51.733333D));
        countries.add(new CityRecord("Guam", context.getString(R.string.Guam), "GU", decode(0, 0, 0), 13.5D, 144.8D));
        countries.add(new CityRecord("Guinea", context.getString(R.string.Guinea), "GN", "224", 9.516667D, -13.7D));
        countries.add(new CityRecord("Vatican City", context.getString(R.string.Vatican_City), "VA", "39", 41.903333D, 12.453333D));
        countries.add(new CityRecord("Iraq", context.getString(R.string.Iraq), "IQ", "964", 33.333333D, 44.433333D));
        countries.add(new CityRecord("Isle of Man", context.getString(R.string.Isle_of_Man), "IM", "44", 54.15D, -4.483333D));
        countries.add(new CityRecord("Jersey", context.getString(R.string.Jersey), "JE", "44", 49.190017D, -2.11D));
        countries.add(new CityRecord("Kiribati", context.getString(R.string.Kiribati), "KI", "686", 1.466667D, 173.033333D));
        countries.add(new CityRecord("Kosovo", context.getString(R.string.Kosovo), "XK", "381", 42.666667D, 21.166667D));
        countries.add(new CityRecord("Lesotho", context.getString(R.string.Lesotho), "LS", "266", -29.466667D, 27.933333D));
        countries.add(new CityRecord("Libya", context.getString(R.string.Libya), "LY", "218", 32.866667D, 13.183333D));
        countries.add(new CityRecord("Liechtenstein", context.getString(R.string.Liechtenstein), "LI", "423", 47.141667D, 9.523333D));
        countries.add(new CityRecord("Maldives", context.getString(R.string.Maldives), "MV", "960", 4.166667D, 73.5D));
        countries.add(new CityRecord("Marshall Islands", context.getString(R.string.Marshall_Islands), "MH", "692", 7.1D, 171.383333D));
        countries.add(new CityRecord("Mayotte", context.getString(R.string.Mayotte), "YT", "262", -12.843056D, 45.138333D));
        countries.add(new CityRecord("Monaco", context.getString(R.string.Monaco), "MC", "377", 43.716667D, 7.416667D));
        countries.add(new CityRecord("Montenegro", context.getString(R.string.Montenegro), "ME", "382", 42.783333D, 19.466667D));
        countries.add(new CityRecord("Nauru", context.getString(R.string.Nauru), "NR", "674", -0.533333D, 166.933333D));
        countries.add(new CityRecord("New Caledonia", context.getString(R.string.New_Caledonia), "NC", "687", -21.25D, 165.3D));
        countries.add(new CityRecord("Niue", context.getString(R.string.Niue), "NU", "683", -19.05D, -169.866667D));
        countries.add(new CityRecord("Norfolk Island", context.getString(R.string.Norfolk_Island), "NF", "672", -29.03D, 167.95D));
        countries.add(new CityRecord("Northern Mariana Islands", context.getString(R.string.Northern_Mariana_Islands), "MP", decode(0, 0, 0), 15.233333D, 145.75D));
        countries.add(new CityRecord("Pitcairn Islands", context.getString(R.string.Pitcairn_Islands), "PN", "870", -25.066667D, -130.1D));
        countries.add(new CityRecord("Puerto Rico", context.getString(R.string.Puerto_Rico), "PR", decode(0, 0, 0), 18.45D, -66.1D));
        countries.add(new CityRecord("Saint Barthelemy", context.getString(R.string.Saint_Barthelemy), "BL", "590", 17.9D, -62.833333D));
        countries.add(new CityRecord("Saint Helena", context.getString(R.string.Saint_Helena), "SH", "290", -15.933333D, -5.716667D));
        countries.add(new CityRecord("Saint Martin", context.getString(R.string.Saint_Martin), "MF", "590", 18.075278D, -63.06D));
        countries.add(new CityRecord("Saint Pierre and Miquelon", context.getString(R.string.Saint_Pierre_and_Miquelon), "PM", "508", 46.783333D, -56.166667D));
        countries.add(new CityRecord("San Marino", context.getString(R.string.San_Marino), "SM", "378", 43.933333D, 12.433333D));
        countries.add(new CityRecord("Somalia", context.getString(R.string.Somalia), "SO", "252", 2.033333D, 45.35D));
        countries.add(new CityRecord("Samoa", context.getString(R.string.Samoa), "WS", "685", -14.0D, -172.0D));
        countries.add(new CityRecord("Timor-Leste", context.getString(R.string.Timor_Leste), "TL", "670", -8.566667D, 125.566667D));
        countries.add(new CityRecord("Tokelau", context.getString(R.string.Tokelau), "TK", "690", -9.166667D, -171.833333D));
        countries.add(new CityRecord("Tonga", context.getString(R.string.Tonga), "TO", "676", -21.133333D, -175.2D));
        countries.add(new CityRecord("Tuvalu", context.getString(R.string.Tuvalu), "TV", "688", -8.516667D, 179.216667D));
        countries.add(new CityRecord("Vanuatu", context.getString(R.string.Vanuatu), "VU", "678", -17.75D, 168.3D));
        countries.add(new CityRecord("Wallis and Futuna", context.getString(R.string.Wallis_and_Futuna), "WF", "681", -13.283333D, -176.183333D));
        countries.add(new CityRecord("Cura\u00e7ao", context.getString(R.string.Curacao), "CW", "599", 12.116667D, -68.933333D));
        countries.add(new CityRecord("Bonaire", context.getString(R.string.Bonaire), "BQ", "599", 12.183333D, -68.25D));
        // Bonaire, Saba and St. Eustatius all use "BQ". A lookup by "BQ" returns whichever of the
        // three sorts first; the other two are reachable only through getCountries.
        countries.add(new CityRecord("Saba", context.getString(R.string.Saba), "BQ", "599", 17.626111D, -63.249167D));
        countries.add(new CityRecord("St. Eustatius", context.getString(R.string.St_Eustatius), "BQ", "599", 17.483333D, -62.983333D));
        countries.add(new CityRecord("St. Maarten", context.getString(R.string.St_Maarten), "SX", decode(0, 0, 0), 18.033333D, -63.05D));
        countries.add(new CityRecord("Palestinian Territories", context.getString(R.string.Palestinian_Territories), "PS", "970", 31.783333D, 35.216667D));
        // Sorts by CityRecord's natural ordering, which requires CityRecord to be Comparable.
        // Collections.sort is stable, so records that compare equal keep the insertion order
        // above. The sorted order also decides which record the lookups reach first when a code
        // repeats.
        Collections.sort(countries);
        // Logged after sorting. Because the list was cleared first, the size equals the number of
        // add calls made in this pass.
        AppLogger.getInstance().info("CountryManager: there are " + countries.size() + " countries");
    }

    /**
     * Returns a new ArrayList holding the same record objects. Callers can add, remove or reorder
     * entries without affecting the shared table, but changes made through a record reach the
     * shared record itself. A copy taken before a 4019 rebuild keeps the old records.
     */
    public ArrayList<CityRecord> getCountries()
    {
        return new ArrayList<CityRecord>(countries);
    }

    /**
     * Finds the phone-code string for a two-letter code by scanning the sorted table and matching
     * case-insensitively. For example, "gb" matches the United Kingdom entry and returns "44". On
     * a miss it returns decode(0, 0, 0), the same expression several entries use as their phone
     * code, so a miss yields the same content as those entries.
     */
    public String getPhoneCodeByCountryCode(String countryCode)
    {
        // Each check passes a condition ANDed with DebugFlags.enabled, plus a message. Together
        // the three conditions state the preconditions: a non-empty code, a non-null table and a
        // table that is not empty.
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "countryCode is empty or null");
        Assertions.check(DebugFlags.enabled && countries != null, "countries is null");
        Assertions.check(DebugFlags.enabled && countries.size() != 0, "countries size is 0");

        // Scans in sorted order and returns at the first match, so for a code held by several
        // records the earliest-sorted record wins.
        for(CityRecord country : countries)
        {
            // String.equalsIgnoreCase returns false for a null argument, so a null code matches no
            // record and the loop falls through to the fallback.
            if(country.getCountryCode().equalsIgnoreCase(countryCode))
                return country.getPhoneCode();
        }
        // Reached only when no record's two-letter code matches.
        return decode(0, 0, 0);
    }

    /**
     * Returns the record for a two-letter code, scanning the sorted table and stopping at the
     * first case-insensitive match. Unlike getPhoneCodeByCountryCode, it has no fallback. When
     * nothing matches, country stays null, and if the require call after the loop returns, null is
     * what the caller gets, so callers must handle null.
     */
    public CityRecord getCountryByCode(String countryCode)
    {
        // Unlike the phone-code lookup, this method does not check the code argument itself; a
        // null or empty code simply matches no record.
        Assertions.check(DebugFlags.enabled && countries != null, "countries is null");
        Assertions.check(DebugFlags.enabled && countries.size() != 0, "countries size is 0");
        // Stays null unless the loop finds a match; the check after the loop relies on that.
        CityRecord country = null;
        for(CityRecord candidate : countries)
        {
            if(candidate.getCountryCode().equalsIgnoreCase(countryCode))
            {
                country = candidate;
                // On a match, checks that all four string fields of the found record are
                // non-empty, with the condition ANDed with DebugFlags.enabled like the other
                // checks. Only the returned record is inspected, not the rest of the table.
                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(country.getEnglishName()) && !TextUtils.isEmpty(country.getName()) && !TextUtils.isEmpty(country.getPhoneCode()) && !TextUtils.isEmpty(country.getCountryCode()), "Country object has invalid data");
                // Stops at the first match. With "BQ", for instance, the two later-sorted BQ
                // records are never examined.
                break;
            }
        }

        // Java evaluates arguments before the call, so the message string is built on every
        // lookup, including successful ones.
        Preconditions.require(DebugFlags.enabled && country != null, (new StringBuilder("Cannot find country by code: ")).append(countryCode).toString());
        // Null when no record matched; otherwise the first-sorted record with that code.
        return country;
    }

    /**
     * Reacts only to message id 4019, the same id registered in the constructor. The
     * AbstractRequest argument is not read.
     */
    @Override
    public void onRequestCompleted(AbstractRequest apiresponse, Message message)
    {
        // Dispatches on message.what; the default label sits first, but Java matches case labels
        // regardless of their position.
        switch(message.what)
        {
        // Any other id returns at once without touching the table.
        default:
            return;

        case 4019:
            // Rebuilds the whole table: every resource string is read again and the list is
            // re-sorted. Lists previously returned by getCountries keep their old contents.
            populateCountryList();
            break;
        }
    }

    // Builds a string from a start value followed by running byte deltas.
    private static String decode(int base, int index, int length)
    {
        // The first output byte is base offset by 49; each later byte adds the next delta to the
        // previous value.
        int value = base + 49;
        // Local alias for the shared table; decode only reads it.
        byte[] deltas = DECODE_DELTAS;
        // Result length is one more than the length argument, and exactly that many deltas are
        // read.
        int size = length + 1;
        int pos = 0;
        // One byte per output character; the constructor at the end maps each byte to one char.
        byte[] out = new byte[size];
        // If the table is null, the start value is replaced by size plus index, and index advances
        // by one before the loop begins.
        if(deltas == null)
            value = size + index++;
        // Writes one byte per pass and exits from inside the loop once size bytes are stored, so
        // no delta is read after the last byte.
        while(true)
        {
            // The cast keeps only the low 8 bits, so value may run past the byte range as deltas
            // accumulate and simply wraps in the stored byte.
            out[pos] = (byte)value;
            // The String(byte[], int) constructor turns each byte b into the char (hibyte << 8) |
            // (b & 0xff). With hibyte 0, every char falls in 0..255 and no charset is applied.
            if(++pos >= size)
                return new String(out, 0);
            // Reads deltas[index] only when another byte is still needed, so a call consumes the
            // deltas from index up to index plus length minus 1. If the table is shorter than
            // that, this line throws ArrayIndexOutOfBoundsException.
            byte delta = deltas[index];
            index++;
            // Running sum: a start value v with deltas 2 and -1 gives the bytes v, v+2 and v+1.
            value += delta;
        }
    }
}
