/*
 * Lets the user pick a country from a list. The screen opens with the country from the
 * "extra_country_code" extra highlighted. A tap returns the chosen code under that same key with
 * RESULT_OK and closes the screen.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvidex.coreui.activities.base.ListenerActivity;

import unnamed.CountryListAdapter;

public class CountryListScreen extends ListenerActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayAdapter<?> adapter;
    private String selectedCountryCode;
    /**
     * Stays -1 until a country is preselected in onCreate or tapped.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_list_layout);
        String country = getIntent().getExtras().getString("extra_country_code");

        adapter = new CountryListAdapter(this);
        listView = (ListView) findViewById(R.id.country_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // With no incoming code, the list opens at the top with nothing highlighted.
        if (!TextUtils.isEmpty(country)) {
            selectCountry(country, false);
        }
    }

    @Override
    protected void configureActionBar() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Recorded before the screen finishes, although the result carries only the country code.
        selectedPosition = position;

        Intent intent = new Intent();
        // This cast relies on the adapter always being the CountryListAdapter set in onCreate.
        selectedCountryCode = ((CountryListAdapter) adapter).getItem(position).getCountryCode();
        intent.putExtra("extra_country_code", selectedCountryCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void selectCountry(String code, boolean isReset) {
        // Converts the code to its row index, scrolls the list there, marks the row in the
        // adapter, and then redraws so the highlight appears.
        selectedPosition = ((CountryListAdapter) adapter).findPosition(code);
        listView.setSelection(selectedPosition);
        ((CountryListAdapter) adapter).setSelectedPosition(selectedPosition);
        adapter.notifyDataSetChanged();
    }
}
