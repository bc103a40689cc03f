/*
 * Base for auth screens that combine a phone field with a country list. The list and divider are
 * found by ids the subclass supplies, and isCountrySelection tracks whether they are shown. The
 * chosen country is kept only in AppSettings.WlcSettings, so showing, tapping and reading the
 * selection all use that stored code. isSelectionMode decides whether the list may ever close, and
 * the subclass's phone field gets its keyboard hidden while the list is open and shown again when
 * it closes.
 */
package com.galvidex.mango.activities.registration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.CountryAdapter;
import unnamed.CountryListAdapter;
import unnamed.CountryPickerRestoreRunnable;
import unnamed.DebugFlags;

public abstract class AbstractCountryPickerAuthScreen extends AuthMangoPuppetActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	
	private CountryListAdapter countryAdapter;
		
	private ImageView divider;
	
	/**
	 * Set on every show and hide path, so it always matches the list's visibility; subclasses read
	 * it to pick the keyboard mode and toggle behaviour.
	 */
	protected boolean isCountrySelection;
	
	protected abstract int getDividerId();
	
	protected abstract int getCountryListId();
	
	protected abstract EditText getPhoneEditText();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Handler.post queues this instead of running it now, so it runs only after the whole
		// onCreate chain, including each subclass's setContentView, has finished.
		handler.post(new CountryPickerRestoreRunnable(this, savedInstanceState));
	}
	
	private void setupViews(Bundle savedInstance) {
		
		listView = (ListView) findViewById(getCountryListId());
		divider = (ImageView) findViewById(getDividerId());
		
		// A restored bundle with "selectionMode" set reopens the list; on a fresh start (null
		// bundle) it opens only if a subclass override says so.
		isCountrySelection = isSelectionMode(savedInstance);
		
		AppLogger.getLogger().info("AbstractCountryPickerAuthScreen: isCountrySelection = " + isCountrySelection);
		
		countryAdapter = new CountryAdapter(this);
		listView.setAdapter(countryAdapter);
		listView.setOnItemClickListener(this);
		
		if (!isCountrySelection) {
			hideCountryList();
		}
		else {
			showCountrySelection();
		}
	}
	
	/**
	 * Here only a saved flag counts, so the calls that pass null return false unless a subclass
	 * overrides this.
	 */
	protected boolean isSelectionMode(Bundle savedInstance) {
		return savedInstance != null && savedInstance.getBoolean("selectionMode");
	}
	
	public static void initScreen(AbstractCountryPickerAuthScreen activity, Bundle savedInstanceState) {
		activity.setupViews(savedInstanceState);
	}
		
	protected void toggleCountryView() {
		if (!isCountrySelection) {
			showCountrySelection();
		}
		else {
			hideCountryList();
		}
	}
	
	public void showCountrySelection() {
		
		if (getPhoneEditText() != null) {
			UIHelper.KeyboardHelper.setKeyboardVisible(this, getPhoneEditText(), false);
		}
		
		isCountrySelection = true;
		
		listView.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		
		// The stored code's row is both highlighted and scrolled to, so reopening the list shows
		// the current country.
		int position = countryAdapter.findPosition(getSavedCountryCode());
		countryAdapter.setSelectedPosition(position);
		countryAdapter.notifyDataSetChanged();
		
		listView.setSelection(position);
	}

	protected final String getSavedCountryCode() {
		return AppSettings.WlcSettings.getSelectedCountryCode();
	}
	
	protected void selectCountry(String countryCode) {
		
		AppSettings.WlcSettings.setSelectedCountryCode(countryCode);
		
		if (getPhoneEditText() != null) {
			getPhoneEditText().setSelection(getPhoneEditText().getText().length());
			getPhoneEditText().requestFocus();
		}
		
		// With null this asks only whether the subclass keeps the list open for good: if not, a
		// pick closes the list; if so, the highlight moves to the newly stored code.
		if (!isSelectionMode(null)) {
			hideCountryList();
		}
		else {
			int position = countryAdapter.findPosition(getSavedCountryCode());
			listView.setSelection(position);
			countryAdapter.setSelectedPosition(position);
			countryAdapter.notifyDataSetChanged();
		}
	}
	
	public void hideCountryList() {
		
		Assertions.check(DebugFlags.enabled && !isSelectionMode(null), "country list should not be hidden");
		
		if (getPhoneEditText() != null) {
			UIHelper.KeyboardHelper.setKeyboardVisible(this, getPhoneEditText(), true);
		}
		
		isCountrySelection = false;
		
        divider.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * Posted when a text field takes focus: closes the country list if it is open and may close.
	 */
	public void reload() {
		if (isCountrySelection && !isSelectionMode(null)) {
			hideCountryList();
		}
	}

	/**
	 * Posted when the country code header takes focus: opens the country list.
	 */
	public void sync() {
		if (!isCountrySelection) {
			showCountrySelection();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		String countryCode = countryAdapter.getItem(position).getCountryCode();
		
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "Country code received from adaptor is empty. This should never happen.");
		
		selectCountry(countryCode);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes a list that may close; otherwise the parent's handling runs, which
		// forwards it to the controller.
		if (isCountrySelection && !isSelectionMode(null)) {
			hideCountryList();
		}
		else {
			super.onBackPressed();
		}
	}
}
