/*
 * The support menu. Its buttons open the server, logger and other support screens, plus an applet
 * support screen when the applet config provides one. A code typed into inputEditText and
 * confirmed with OK flips the ViewSwitcher to its other child. One code sets admin mode; the other
 * hides every main button except the logger one and clears admin mode. The logger button runs
 * ViewLogsTask, which switches the logger to the temporary log file in the background and then
 * starts the log viewer with that path, the log level and isAdmin.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import unnamed.AppLogger;
import unnamed.SettingsStore;

public class SupportScreen extends ListenerActivity implements View.OnClickListener {

    /**
     * Task for creating the temp log file and opening the log viewer
     */
    class ViewLogsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                    UIHelper.Dialog.createProgressDialog(SupportScreen.this),
                    "view_logs");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set the log file name to the temp version
            AppLogger.getInstance().setLogFileName(
                    PingerApplication.getInstance().getTemporaryLogFileName());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog removal and activity start happen here, on the UI thread, after
            // doInBackground has switched the log file name.
            openLogViewer(result);
        }

        protected void openLogViewer(Void result) {
            super.onPostExecute(result);

            UIHelper.Dialog.removeDialog(getSupportFragmentManager(), "view_logs");

            Intent i = new Intent(SupportScreen.this, LoggerSupportScreen.class);

            // Pass the temp file name
            i.putExtra("log_file_path",
                    PingerApplication.getInstance().getTemporaryLogFileName());
            // isAdmin is read when the viewer starts, so it reflects the last code accepted in
            // onClick.
            i.putExtra("log_level", SettingsStore.getInstance().getLoggerLevel());
            i.putExtra("is_admin", isAdmin);
            startActivity(i);
        }
    }

    private ViewSwitcher viewSwitcher;

    private View firstScreen;

    private View secondScreen;

    private EditText inputEditText;

    /**
     * False until a code is accepted; set true by the first code and false by the second.
     */
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_screen_layout);
        initViews();
    }

    private void initViews() {
        ((Button) findViewById(R.id.serverSupportButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.loggerSupportButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.adsSupportButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.otherSupportButton)).setOnClickListener(this);
        Button appletSupportButton = (Button) findViewById(R.id.appletSupportButton);
        // The applet button is shown and listened to only when the applet config names a support
        // screen class, which onClick then launches.
        if (PingerApplication.getInstance().getAppletConfig().getSupportScreen() == null) {
            appletSupportButton.setVisibility(View.GONE);
        } else {
            appletSupportButton.setVisibility(View.VISIBLE);
            appletSupportButton.setOnClickListener(this);
        }

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        firstScreen = findViewById(R.id.firstScreen);
        secondScreen = findViewById(R.id.secondScreen);
        inputEditText = (EditText) findViewById(R.id.inputEditText);
        ((Button) findViewById(R.id.okButton)).setOnClickListener(this);

        ((TextView) findViewById(R.id.build_no)).setText(String.format(
                getString(R.string.build_number),
                PingerApplication.getInstance().getBuildConfig().getTag()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okButton) {
            // Only an exact match with one of the two fixed codes reacts. Any other input does
            // nothing, leaving the shown screen and isAdmin unchanged.
            if ("1+9*8#5"
                    .equals(inputEditText.getText().toString())) {
                hideKeyboard();
                toggleScreen();
                isAdmin = true;
            } else if ("1#9+8*1"
                    .equals(inputEditText.getText().toString())) {
                hideKeyboard();
                hideMainButtons();
                toggleScreen();
                isAdmin = false;
            }
        } else if (v.getId() == R.id.serverSupportButton) {
            startActivity(new Intent(this, ServerSupportScreen.class));
        } else if (v.getId() == R.id.loggerSupportButton) {
            new ViewLogsTask().execute();
        } else if (v.getId() == R.id.adsSupportButton) {
            // nothing to do for ads support
        } else if (v.getId() == R.id.otherSupportButton) {
            startActivity(new Intent(this, OtherSupportScreen.class));
        } else if (v.getId() ==R.id.appletSupportButton) {
            startActivity(new Intent(this, PingerApplication.getInstance().getAppletConfig().getSupportScreen()));
        }
    }

    /**
     * The applet button is hidden too, whether or not it was shown, so only the logger button
     * stays visible.
     */
    private void hideMainButtons() {
        ((Button) findViewById(R.id.serverSupportButton)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.adsSupportButton)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.otherSupportButton)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.appletSupportButton)).setVisibility(View.GONE);
    }

    /**
     * If the first child is not showing, goes back to it; otherwise moves forward to the second.
     * Accepting a code twice therefore returns to the first screen.
     */
    private void toggleScreen() {
        if (viewSwitcher.getCurrentView() != firstScreen) {
            viewSwitcher.showPrevious();
        } else if (viewSwitcher.getCurrentView() != secondScreen) {
            viewSwitcher.showNext();
        }
    }

    private void hideKeyboard() {
        // Closes the keyboard opened for the code field before the view is switched.
        UIHelper.KeyboardHelper.setKeyboardVisible(this, inputEditText, false);
    }

}
