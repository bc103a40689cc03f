/*
 * Displays a text file, whose path comes from the launching intent, twenty lines at a time with
 * first, previous, next and last buttons. onCreate reads the path, then initViews binds the views
 * and starts LogLoadTask. The task reads every line into logLines on a background thread behind a
 * progress dialog, then shows the page at currentPage. The four page methods rebuild the shown
 * text from logLines and keep currentPage in step with which buttons are enabled.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.Preconditions;

public class LoggerViewerScreen extends ListenerActivity implements View.OnClickListener {

    /**
     * Reads the whole file off the UI thread and, back on the UI thread, shows the page at
     * currentPage (0 on first load). It also removes the "load_lines" progress dialog it opened in
     * onPreExecute.
     */
    class LogLoadTask extends AsyncTask<Void, Void, String> {

        private String logPath;

        public LogLoadTask(String logPath) {
            this.logPath = logPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                    UIHelper.Dialog.createProgressDialog(LoggerViewerScreen.this),
                    "load_lines");
        }

        @Override
        protected String doInBackground(Void... params) {
            // A fresh list is assigned before reading, so a file that cannot be opened leaves
            // logLines empty rather than null.
            logLines = new ArrayList<String>();
            FileInputStream fileInputStream;
            try {
                File logFile = new File(logPath);
                fileInputStream = new FileInputStream(logFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        fileInputStream));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    logLines.add(tempString);
                }
                fileInputStream.close();
            } catch (IOException e) {
                // A failed open or read is only logged; any lines read before the failure stay in
                // logLines and are paged as usual.
                AppLogger.getInstance().log(Level.SEVERE, e);
            }

            String logsToShow = "";
            try {
                // Collects the 20 indices of the current page, e.g. 0–19 for page 0. With fewer
                // lines, get throws IndexOutOfBoundsException at the first missing index, and the
                // empty catch keeps the text built so far: 7 lines give a 7-line page, and an
                // empty file gives an empty string.
                for (int i = currentPage * 20; i < (currentPage + 1) * 20; i++) {
                    logsToShow += logLines.get(i) + "\n";
                }
            } catch (IndexOutOfBoundsException e) {
            }

            return logsToShow;
        }

        @Override
        protected void onPostExecute(String result) {
            showLines(result);
        }

        /**
         * Runs on the UI thread after loading, with page 0 shown, so first and previous are
         * disabled. Next and last keep their layout state unless everything fits on one page: 20
         * lines disable them, while 21 leave them enabled.
         */
        protected void showLines(String result) {
            UIHelper.Dialog.removeDialog(getSupportFragmentManager(), "load_lines");

            firstPageButton.setEnabled(false);
            prevPageButton.setEnabled(false);
            if (logLines.size() <= 20) {
                nextPageButton.setEnabled(false);
                lastPageButton.setEnabled(false);
            }
            logsView.setText(result);
        }
    }

    private TextView logsView;
    private Button firstPageButton;
    private Button prevPageButton;
    private Button nextPageButton;
    private Button lastPageButton;
    /**
     * Zero-based index of the shown page; page p covers lines p*20 through p*20+19.
     */
    private int currentPage;
    private String logFilePath;
    /**
     * Every line of the file in order, assigned by LogLoadTask and read by all four page methods.
     */
    private List<String> logLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logger_view_layout);
        readLogPathFromIntent(getIntent());
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setContentView(R.layout.logger_view_layout);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void readLogPathFromIntent(Intent intent) {
        // Both conditions include DebugFlags.enabled, so with that flag off each checked
        // expression is false whatever the extra holds.
        Assertions.check(DebugFlags.enabled && intent.hasExtra("log_file_path"),
                "This activity should receive the the current log level");
        // getStringExtra gives null when the extra is absent, which TextUtils.isEmpty treats as
        // empty.
        logFilePath = intent.getStringExtra("log_file_path");
        Preconditions.require(DebugFlags.enabled && !TextUtils.isEmpty(logFilePath),
                "This activity should receive a non empty path to the log file");
    }

    private void initViews() {
        logsView = (TextView) findViewById(R.id.logs_content);
        logsView.setMovementMethod(ScrollingMovementMethod.getInstance());

        firstPageButton = (Button) findViewById(R.id.button_page_first);
        firstPageButton.setOnClickListener(this);
        prevPageButton = (Button) findViewById(R.id.button_page_prev);
        prevPageButton.setOnClickListener(this);
        nextPageButton = (Button) findViewById(R.id.button_page_next);
        nextPageButton.setOnClickListener(this);
        lastPageButton = (Button) findViewById(R.id.button_page_last);
        lastPageButton.setOnClickListener(this);

        // The task starts only after the buttons are bound, because showLines changes their
        // enabled state.
        new LogLoadTask(logFilePath).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == firstPageButton.getId()) {
            showFirstPage();
        } else if (v.getId() == prevPageButton.getId()) {
            showPreviousPage();
        } else if (v.getId() == nextPageButton.getId()) {
            showNextPage();
        } else if (v.getId() == lastPageButton.getId()) {
            showLastPage();
        }
    }

    private void showNextPage() {
        currentPage++;
        String logsToShow = "";
        for (int i = currentPage * 20; i < (currentPage + 1) * 20; i++) {
            if (i < logLines.size()) {
                logsToShow += logLines.get(i) + "\n";
            }
        }
        logsView.setText(logsToShow);
        firstPageButton.setEnabled(true);
        prevPageButton.setEnabled(true);
        if ((currentPage + 1) * 20 >= logLines.size()) {
            nextPageButton.setEnabled(false);
            lastPageButton.setEnabled(false);
        }
    }

    private void showLastPage() {
        // index of the last page that holds lines, 0 when there are none
        currentPage = Math.max(0, (int) Math.ceil(logLines.size() / 20.0) - 1);
        String logsToShow = "";
        for (int i = currentPage * 20; i < (currentPage + 1) * 20; i++) {
            if (i < logLines.size()) {
                logsToShow += logLines.get(i) + "\n";
            }
        }
        logsView.setText(logsToShow);
        firstPageButton.setEnabled(true);
        prevPageButton.setEnabled(true);
        nextPageButton.setEnabled(false);
        lastPageButton.setEnabled(false);
    }

    /**
     * Steps back one page and reads all 20 indices without a bounds check. Every page before the
     * last one is full, so those indices exist. Arriving at page 0 disables first and previous.
     */
    private void showPreviousPage() {
        currentPage--;
        String logsToShow = "";
        for (int i = currentPage * 20; i < (currentPage + 1) * 20; i++) {
            logsToShow += logLines.get(i) + "\n";
        }
        logsView.setText(logsToShow);
        nextPageButton.setEnabled(true);
        lastPageButton.setEnabled(true);
        if (currentPage == 0) {
            firstPageButton.setEnabled(false);
            prevPageButton.setEnabled(false);
        }
    }

    /**
     * Resets to page 0 and re-enables next and last, because it can only be reached after leaving
     * page 0.
     */
    private void showFirstPage() {
        currentPage = 0;
        String logsToShow = "";
        for (int i = currentPage * 20; i < (currentPage + 1) * 20; i++) {
            logsToShow += logLines.get(i) + "\n";
        }
        logsView.setText(logsToShow);
        firstPageButton.setEnabled(false);
        prevPageButton.setEnabled(false);
        nextPageButton.setEnabled(true);
        lastPageButton.setEnabled(true);
    }
}
