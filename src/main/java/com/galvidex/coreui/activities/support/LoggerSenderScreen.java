/*
 * Collects an email address and an optional subject, validates the address, and sends the logs
 * with LoggerSenderTask on a new thread while a non-cancelable progress dialog tagged
 * "progress_dialog" is shown. The outcome comes back through the message callbacks for event 1073:
 * success dismisses the progress and shows a sent message, and failure dismisses it and, for error
 * code -6, shows an error dialog. An invalid address shows a dialog and nothing is sent.
 */
package com.galvidex.coreui.activities.support;


import com.pop.messenger.R;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.LoggerSenderTask;

/**
 * The screen controls sending logs files
 * 
 */
public class LoggerSenderScreen extends ListenerActivity implements View.OnClickListener {

  private EditText emailField;

  private EditText subjectField;

  private TextView noticeView;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setContentView(R.layout.logger_sender_layout);

    Button btn = (Button) findViewById(R.id.button_submit_logs);
    btn.setOnClickListener(this);
    subjectField = (EditText) findViewById(R.id.tv_logs_subject);
    emailField = (EditText) findViewById(R.id.tv_logs_email);
    noticeView = (TextView) findViewById(R.id.tv_sl_notice);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button_submit_logs) {

      String email = emailField.getText().toString();
      // Validation happens here before sendLogs, so an invalid address never reaches the sending
      // path.
      if (UIHelper.EmailValidator.isValidEmail(email)) {
        sendLogs(email);
      } else {
        DialogFragment message = UIHelper.Dialog.createMessageDialog(getString(R.string.error_invalid_email), null);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), message, "invalid_email");
      }
    }
  }

  private void sendLogs(String email) {
    String subject = subjectField.getText().toString();
    // The address is checked again; coming from onClick it is already valid, so the notice branch
    // is taken only by other callers.
    if (!UIHelper.EmailValidator.isValidEmail(email)) {
      noticeView.setText(R.string.logs_notice_required);
    } else {
      // Clearing the notice removes any earlier "required" hint before sending starts.
      noticeView.setText("");
      showSendingDialog();
      // The task runs on a plain thread, so its result must arrive as an EventBus message rather
      // than as a return value.
      new Thread(new LoggerSenderTask(this, email, subject)).start();
    }
  }

  @Override
  public boolean onErrorMessage(Message msg) {
    if (msg.what == 1073) {
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "progress_dialog");
      // Every 1073 error dismisses the progress dialog; only arg1 == -6 also shows the error
      // dialog, other codes show nothing.
      switch (msg.arg1) {
      case -6:
        DialogFragment error = UIHelper.Dialog.createMessageDialog(getString(R.string.logs_error_sending), null);
        UIHelper.Dialog.showDialog(getSupportFragmentManager(), error, "error_dialog");
        break;
      }
    }
    // Both handled and unhandled messages still go to the superclass.
    return super.onErrorMessage(msg);
  }

  private void showSendingDialog() {
    // Cancelable is false, so the user cannot dismiss the dialog while the send is running.
    DialogFragment dialog = UIHelper.Dialog.createProgressDialogFromResourceCancelable(this, R.string.logs_sending, false);
    UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "progress_dialog");
  }

  @Override
  public boolean onSuccessMessage(Message msg) {
    switch (msg.what) {
    case 1073:
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "progress_dialog");
      DialogFragment message = UIHelper.Dialog.createMessageDialog(getString(R.string.logs_sent), null);
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), message, "success_dialog");
      break;
    }

    return super.onSuccessMessage(msg);
  }
}
