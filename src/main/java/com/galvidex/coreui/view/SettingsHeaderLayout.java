/*
 * Top of the settings tab, showing the product name, a version line and a theme logo taken from
 * PingerApplication, with both texts colored settings_black. Taps on the logo are counted. The
 * fifth tap resets the count and asks the InformationDialogListener to show its dialog, while
 * earlier taps re-arm a 300 ms resetTapCount runnable on the handler.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.galvidex.coreui.app.PingerApplication;

import unnamed.FontManager;
import unnamed.SettingsHeaderRunnable;

/**
 * Layout from the top of Settings Tab.
 * <p>It implements {@link View.OnClickListener}.
 * Five quick consecutive taps on the logo open a hidden information dialog</p>
 */
public class SettingsHeaderLayout extends SettingsViewLayout implements OnClickListener {

    protected PTextView titleText;
    protected ImageView logoView;
    protected PTextView versionText;

    private int tapCount;
    private Runnable resetTapCount = new SettingsHeaderRunnable(this);
    private Handler handler = new Handler();
    private InformationDialogListener informationDialogListener;

    /**
     * Static setter that returns the value it stored, letting code outside the class change the
     * tap count.
     */
    public static int setTapCount(SettingsHeaderLayout layout, int tapCount) {
        layout.tapCount = tapCount;
        return tapCount;
    }

    public SettingsHeaderLayout(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_header_layout, this);

        titleText = (PTextView) findViewById(R.id.settings_title_text);
        versionText = (PTextView) findViewById(R.id.settings_version_text);
        logoView = (ImageView) findViewById(R.id.settings_header_logo);

        titleText.setText(PingerApplication.getInstance().getProduct());
        titleText.setTypeface(FontManager.getInstance().getBoldTypeface());
        versionText.setTypeface(FontManager.getInstance().getRegularTypeface());
        versionText.setText(getContext().getString(R.string.version,
                PingerApplication.getInstance().getVersionName()));
        logoView.setImageResource(PingerApplication.getInstance().getAppletConfig().getThemeResId());

        int textColor = getContext().getResources().getColor(R.color.settings_black);
        titleText.setTextColor(textColor);
        versionText.setTextColor(textColor);

        // The view returned here is the tap target; onClick compares ids against the same method,
        // so an override changes both.
        applySeparatorMargins().setOnClickListener(this);
    }

    public void setInformationDialogListener(InformationDialogListener informationDialogListener) {
        this.informationDialogListener = informationDialogListener;
    }

    @Override
    public void onClick(View v) {

        if (applySeparatorMargins().getId() == v.getId()) {

            tapCount++;
            if (tapCount >= 5) {

                tapCount = 0;

                // The listener must be set before a fifth tap, as it is called without a null
                // check.
                informationDialogListener.showInformationDialog();

            } else {
                // Removing the pending reset first keeps a single one queued, so it runs only 300
                // ms after the latest tap.
                handler.removeCallbacks(resetTapCount);
                handler.postDelayed(resetTapCount, 300L);
            }
        }
    }

    protected View applySeparatorMargins() {
        // Returns the logo; subclasses may return another view to move the tap target.
        return logoView;
    }

    public interface InformationDialogListener {
        public void showInformationDialog();
    }
}
