/*
 * Mirrors six boolean MangoSettings values in six checkboxes. onCreate injects the views and
 * copies each stored value into its checkbox. Only after that does it attach the activity as the
 * listener on all six, and onCheckedChanged then picks the setting to write from the view id.
 */
package com.galvidex.mango.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import unnamed.ContentView;
import unnamed.InjectView;
import unnamed.ViewInjector;

/**
 * Support toggles screen. Each checkbox starts from its stored MangoSettings value and stores a
 * new value there when it is toggled.
 */
@ContentView(value = R.layout.mango_support_layout)
public class MangoSupportScreen extends ListenerActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Each checkbox field stays null until ViewInjector.injectActivity fills it from the id in its
     * annotation.
     */
    @InjectView(value = R.id.cb_bing_fail)
    private CheckBox bingFailCheckBox;

    @InjectView(value = R.id.force_bing_category_refresh)
    private CheckBox forceBingCategoryRefreshCheckBox;

    @InjectView(value = R.id.force_itunes_search_fail)
    private CheckBox forceItunesSearchFailCheckBox;

    @InjectView(value = R.id.force_gif_search_fail)
    private CheckBox forceGifSearchFailCheckBox;

    @InjectView(value = R.id.show_en_name_and_cc_in_picker)
    private CheckBox showEnNameAndCcCheckBox;

    @InjectView(value = R.id.force_unsupported_message)
    private CheckBox forceUnsupportedMessageCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before any field use below, since the fields are null
        // until injection.
        ViewInjector.injectActivity(this);

        bingFailCheckBox.setChecked(MangoSettings.ToolsSettings.getBingForceCrash());
        forceBingCategoryRefreshCheckBox.setChecked(MangoSettings.BingSettings.isShouldForce());
        forceItunesSearchFailCheckBox.setChecked(MangoSettings.ToolsSettings.getItunesForceCrash());
        forceGifSearchFailCheckBox.setChecked(MangoSettings.ToolsSettings.getGifSearchForceCrash());
        showEnNameAndCcCheckBox.setChecked(MangoSettings.CountryPickerSettings.getShowCountryCodeAndNameInEnglish());
        // unsupported message
        forceUnsupportedMessageCheckBox.setChecked(MangoSettings.ToolsSettings.getForceUnsupportedMessage());

        // The listeners are attached after the initial setChecked calls, so loading the stored
        // values does not fire onCheckedChanged and write the same values back.
        bingFailCheckBox.setOnCheckedChangeListener(this);
        forceBingCategoryRefreshCheckBox.setOnCheckedChangeListener(this);
        forceItunesSearchFailCheckBox.setOnCheckedChangeListener(this);
        forceGifSearchFailCheckBox.setOnCheckedChangeListener(this);
        showEnNameAndCcCheckBox.setOnCheckedChangeListener(this);
        forceUnsupportedMessageCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each id maps to exactly one setter; a view with any other id changes nothing.
        switch (buttonView.getId()) {
            case R.id.cb_bing_fail:
                MangoSettings.ToolsSettings.setBingForceCrash(isChecked);
                break;
            case R.id.force_bing_category_refresh:
                MangoSettings.BingSettings.setShouldForce(isChecked);
                break;
            case R.id.force_itunes_search_fail:
                MangoSettings.ToolsSettings.setItunesForceCrash(isChecked);
                break;
            case R.id.force_gif_search_fail:
                MangoSettings.ToolsSettings.setGifSearchForceCrash(isChecked);
                break;
            case R.id.show_en_name_and_cc_in_picker:
                MangoSettings.CountryPickerSettings.setShowCountryCodeAndNameInEnglish(isChecked);
                break;
            case R.id.force_unsupported_message:
                MangoSettings.ToolsSettings.setForceUnsupportedMessage(isChecked);
                break;
        }
    }
}
