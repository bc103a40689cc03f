/*
 * Opens the country picker with FR passed in extra_country_code and checks the list against the
 * countries CountryManager holds. The adapter's findPosition locates a country's row. row() builds
 * that row's view from the adapter so its text and selected state can be read without the list
 * being laid out. A tapped row must finish the picker with RESULT_OK and return the tapped code.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.mango.start.ScreenStart;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CityRecord;
import unnamed.CountryListAdapter;
import unnamed.CountryManager;

/**
 * The country picker opened from the welcome screen: it lists every country with the passed one
 * highlighted and each row showing its dialing prefix, and a tapped row is handed back as extra_country_code with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountryListScreenTest {

    private CountryListScreen screen;
    private ListView list;

    @Before
    public void open() {
        ScreenStart.start();
        Intent intent = new Intent().putExtra("extra_country_code", "FR");
        screen = Robolectric.buildActivity(CountryListScreen.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.country_list);
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private TextView row(int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_country_name);
    }

    @Test
    public void listsEveryCountryWithThePassedOneHighlighted() {
        // The row count must equal the number of countries CountryManager holds, so no country is
        // left out.
        assertEquals(CountryManager.getInstance().getCountries().size(), list.getAdapter().getCount());
        int fr = ((CountryListAdapter) list.getAdapter()).findPosition("FR");
        CityRecord country = (CityRecord) list.getAdapter().getItem(fr);

        assertEquals("FR", country.getCountryCode());
        // A row's text is the country name, a space, "+" and the dialing prefix; for FR the test
        // expects 33.
        assertEquals(country.getName() + " +33", row(fr).getText().toString());
        assertTrue(row(fr).isSelected());
        // Compares against a different row: row 0, or row 1 if FR is first, so this check never
        // looks at the highlighted row itself.
        assertFalse(row(fr == 0 ? 1 : 0).isSelected());
    }

    @Test
    public void pickingACountryReturnsItsCode() {
        int de = ((CountryListAdapter) list.getAdapter()).findPosition("DE");
        // The shadow's performItemClick calls the list's item click listener with the row's
        // position.
        shadowOf(list).performItemClick(de);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("DE", shadowOf(screen).getResultIntent().getStringExtra("extra_country_code"));
        // The picker finishes itself once the result is set.
        assertTrue(screen.isFinishing());
    }
}
