/*
 * Lets the user pick the logger's level, view, clear and send the log file, and toggle Flurry
 * logging. The log file path, current level, logger flags and admin flag arrive as intent extras
 * in onCreate. Level changes and clears are not applied here but broadcast on EventBus as messages
 * 5003 and 5002 with arg1 set to logFlags. Admins choose between mailing a zipped log or opening
 * LoggerSenderScreen through a dialog, while other users upload directly with LogUploadTask. The
 * Flurry option appears only when logFlags equals AppLogger's hash code, which is also the default
 * when no flags are passed.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.LogClearTask;
import unnamed.Preconditions;

/**
 * Screen for changing the log level and for viewing, clearing and sending the logs
 * 
 */
public class LoggerSupportScreen extends ListenerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, UIHelper.Dialog.DialogCallback {

  /** Adapter for log levels */
  private LogLevelAdapter levelAdapter;

  /** The path to the logs file used by the logger */
  private String logFilePath;

  /** The Log level used currently by the logger */
  private Level logLevel;

  /** Logger type flags, compared against the hash code of the logger */
  private int logFlags;

  /** Checkbox for Flurry logger */
  private CheckBox flurryCheckBox;

  /** Whether the admin options are available */
  private boolean isAdmin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logger_support_layout);

    readIntentExtras(getIntent());
    setupViews();
  }

  private void readIntentExtras(Intent intent) {
    Assertions.check(DebugFlags.enabled && intent.hasExtra("log_file_path"), "This activity should receive the the current log level");
    Assertions.check(DebugFlags.enabled && intent.hasExtra("log_level"), "This activity should receive the the current log level");

    logFilePath = intent.getStringExtra("log_file_path");
    logLevel = (Level) intent.getSerializableExtra("log_level");
    // Without a "log_flags" extra the flags default to AppLogger's hash code, which makes the
    // Flurry option visible in setupViews.
    logFlags = intent.getIntExtra("log_flags", AppLogger.getInstance().hashCode());

    Preconditions.require(DebugFlags.enabled && !TextUtils.isEmpty(logFilePath), "This activity should receive a non empty path to the log file");
    Preconditions.require(DebugFlags.enabled && logLevel != null, "This activity should receive a not null log level");

    // Defaults to false, so without the extra the view button is hidden and sending skips the
    // choice dialog.
    isAdmin = intent.getBooleanExtra("is_admin", false);
  }

  private void setupViews() {
    Spinner levelSpinner = (Spinner) findViewById(R.id.logsSpinner);
    // The adapter and indexOfLevel each build the list in the same order, so positions match
    // between the spinner and the lookup.
    levelAdapter = new LogLevelAdapter(this, buildLevelList());
    levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    levelSpinner.setAdapter(levelAdapter);
    levelSpinner.setOnItemSelectedListener(this);
    // The initial selection is the received level's position, e.g. Level.INFO at index 2; a level
    // outside the four, such as Level.WARNING, gives -1.
    levelSpinner.setSelection(indexOfLevel(logLevel));

    Button b = (Button) findViewById(R.id.viewLogsButton);
    b.setOnClickListener(this);
    b = (Button) findViewById(R.id.clearLogsButton);
    b.setOnClickListener(this);
    b = (Button) findViewById(R.id.sendLogsButton);
    b.setOnClickListener(this);

    if (!isAdmin) {
      // INVISIBLE hides the button but keeps its space in the layout.
      findViewById(R.id.viewLogsButton).setVisibility(View.INVISIBLE);
    }

    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_flurry_logging_option);

    // flurryCheckBox is assigned only in this branch, and its click case can only fire when the
    // row is visible.
    if (logFlags == AppLogger.getInstance().hashCode()) {
      flurryCheckBox = (CheckBox) findViewById(R.id.cb_flurryLogger);
      flurryCheckBox.setOnClickListener(this);
      flurryCheckBox.setChecked(AppSettings.SettingsStorage.isInFlurry());
    } else {
      rl.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.viewLogsButton) {
      Intent intent = new Intent(this, LoggerViewerScreen.class);
      intent.putExtra("log_file_path", logFilePath);
      startActivity(intent);
    } else if (v.getId() == R.id.clearLogsButton) {
      LogClearTask task = new LogClearTask(this);
      // The file is cleared by the task while message 5002 tells the logger matching logFlags that
      // its logs were cleared.
      task.execute(new String[] { logFilePath });
      Message message = Message.obtain();
      message.what = 5002;
      message.arg1 = logFlags;
      EventBus.getInstance().sendMessage(message);
    } else if (v.getId() == R.id.sendLogsButton) {
      if (isAdmin) {
        // In the admin dialog, positive means mail and negative means the web service, matching
        // the two branches in onDialogButtonClicked.
        DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.logs_send_message), getString(R.string.logs_send_logs),
            -1, getString(R.string.logs_button_mail), getString(R.string.logs_button_web_service));
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "send_dialog");
      } else {
        new LogUploadTask().execute();
      }
    } else if (v.getId() == R.id.cb_flurryLogger) {
      boolean isInFlurry = flurryCheckBox.isChecked();
      // The choice is both persisted in settings and applied to the analytics manager right away.
      AppSettings.SettingsStorage.setInFlurry(isInFlurry);
      AnalyticsManager.getInstance().setFlurryLogEnabled(isInFlurry);
    }
  }

  /**
   * {@inheritDoc} Updates the level for the current logger
   */
  @Override
  public void onItemSelected(AdapterView<?> adapter, View list, int row, long id) {
    Message message = Message.obtain();
    message.what = 5003;
    message.arg1 = logFlags;
    // The selected Level is sent as the message object, with arg1 identifying which logger should
    // apply it.
    message.obj = levelAdapter.getItem(row);
    EventBus.getInstance().sendMessage(message);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapter) {
  }

  /**
   * @return the list of log levels
   */
  private List<Level> buildLevelList() {
    // The order fixes spinner positions: ALL 0, SEVERE 1, INFO 2, OFF 3.
    List<Level> list = new ArrayList<Level>();
    list.add(Level.ALL);
    list.add(Level.SEVERE);
    list.add(Level.INFO);
    list.add(Level.OFF);

    return list;
  }

  /**
   * Finds the index of the provided level from among available logging levels.
   * 
   * @param level
   *          The level to look for.
   * @return Index of the level or -1 if it doesn't exist.
   */
  private int indexOfLevel(Level level) {
    List<Level> levels = buildLevelList();
    // indexOf compares with equals, returning -1 when the level is not one of the four.
    return levels.indexOf(level);
  }

  @Override
  public void onDialogDismissed(DialogFragment fragment) {
  }

  @Override
  public void onDialogCancelled(DialogFragment fragment) {
  }

  @Override
  public void onDialogButtonClicked(int buttonCode, DialogFragment fragment) {
    // Buttons from dialogs with other tags are ignored.
    if ("send_dialog".equals(fragment.getTag())) {
      switch (buttonCode) {
      // Email branch: a failed attachment is logged and reported in a toast, and no chooser opens.
      case DialogInterface.BUTTON_POSITIVE: {
        // Prepare email
        try {
          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logs_send_subject));
          sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.logs_send_text));

          sendIntent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse("file://" + IoUtils.FileUtils.zipLog(PingerApplication.getInstance().getTemporaryLogFileName(), PingerApplication.getInstance().getTemporaryZipLogFileName()).getAbsolutePath()));
          startActivity(Intent.createChooser(sendIntent, getString(R.string.title_send_email)));
        } catch (IOException e) {
          AppLogger.getInstance().log(Level.SEVERE, e);
          Toast.makeText(this, R.string.logs_error_sending, Toast.LENGTH_LONG).show();
        }
      }
        break;

      case DialogInterface.BUTTON_NEGATIVE: {
        // Create intent to go the logger sender screen
        Intent sendIntent = new Intent(this, LoggerSenderScreen.class);
        startActivity(sendIntent);
      }
        break;
      }
    }
  }

  /**
   * Helper class used to upload logs
   */
  class LogUploadTask extends AsyncTask<Void, Void, Void> {

    private LogUploadTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
      return uploadLogs(params);
    }

    @Override
    protected void onPreExecute() {
      DialogFragment dialog = UIHelper.Dialog.createProgressDialogFromResourceCancelable(LoggerSupportScreen.this, R.string.logs_sending, false);
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "progress_dialog");
    }

    protected Void uploadLogs(Void... params) {
      // Both arguments are null here, unlike LoggerSenderScreen, which supplies an address and
      // subject.
      UIHelper.LogReporter.sendLogs(null, null);
      return null;
    }

    protected void onUploadFinished(Void v) {
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected void onPostExecute(Void v) {
      onUploadFinished(v);
    }
  }

  /**
   * The adapter class
   */
  class LogLevelAdapter extends ArrayAdapter<Level> {

    private List<Level> levels;

    private LayoutInflater inflater;

    /**
     * Create a new adapter
     * 
     * @param context
     *          The screen that uses the adapter.
     * @param levels
     *          The list of levels
     */
    public LogLevelAdapter(Context context, List<Level> levels) {
      // The -1 resource is never inflated by getView, which inflates its own layout instead.
      super(context, -1, levels);
      this.levels = levels;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;

      // A recycled row keeps its TextView in the tag, so findViewById runs only when a new row is
      // inflated.
      if (convertView == null) {
        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        textView = (TextView) convertView.findViewById(android.R.id.text1);
        convertView.setTag(textView);
      } else
        textView = (TextView) convertView.getTag();

      // Shows the level's name, e.g. "SEVERE", rather than its numeric value.
      textView.setText(levels.get(position).getName());
      return convertView;
    }
  }

}
