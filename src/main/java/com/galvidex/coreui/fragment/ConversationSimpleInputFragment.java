/*
 * Provides the text box, length limit and send button for a conversation whose messages are
 * SimpleMessage objects. Each edit goes through MessageLengthFilter first, then
 * MessageTextWatcher. The watcher stores the full text as the current message's body through
 * saveDraft. It also enables the send button only when the trimmed text is non-empty. The base
 * class's message hooks are routed to the protected methods below. A sender must be set with
 * setSender before getSender is reached.
 */
package com.galvidex.coreui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.BaseMessage;
import unnamed.Checks;
import unnamed.ConversationIntentHandler;
import unnamed.ContactIdentifier;
import unnamed.DebugFlags;
import unnamed.MessageSender;
import unnamed.R;
import unnamed.ShowKeyboardRunnable;
import unnamed.SimpleMessage;
import unnamed.SimpleMessageContent;
import unnamed.SimpleMessageSender;

public class ConversationSimpleInputFragment extends ConversationIntentHandler implements View.OnClickListener {

    private EditText messageField;

    private Button sendButton;

    private Handler handler;

    /**
     * Supplied from outside via setSender; getSender requires it to be non-null.
     */
    private SimpleMessageSender sender;
    /**
     * Consumed by the next createInputPayload call and then cleared, so it seeds at most one
     * message.
     */
    private String pendingText;

    @Override
    protected BaseMessage createEmptyMessage() {
        return createMessage();
    }

    @Override
    protected BaseMessage getBaseMessage() {
        return getCurrentMessage();
    }

    @Override
    protected MessageSender createSender(BaseMessage message) {
        return getSender(message);
    }

    @Override
    protected BaseMessage createMessage(ContactIdentifier contactIdentifier) {
        return createInputPayload(contactIdentifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.conversation_input_layout, container, false);
        // Created before showKeyboardIfRequested, whose check requires a non-null handler.
        handler = new Handler();
        messageField = (EditText) view.findViewById(R.id.message_field);
        messageField.addTextChangedListener(new MessageTextWatcher());
        // Replaces any existing filters, so the 1000-character cap from MessageLengthFilter is the
        // only filter on the field.
        messageField.setFilters(new InputFilter[] { new MessageLengthFilter() });
        sendButton = (Button) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        showKeyboardIfRequested(getArguments());
        return view;
    }

    protected SimpleMessage createInputPayload(ContactIdentifier aiId) {
        final SimpleMessageContent content = new SimpleMessageContent();
        // TextUtils.isEmpty is true for both null and "", so neither case sets any text on the
        // content.
        if (!TextUtils.isEmpty(pendingText)) {
            content.setMessageText(pendingText);
            pendingText = null;
        }
        // threadId is an inherited field; the contact identifier passed in becomes the message's
        // addressee.
        return new SimpleMessage(threadId, content, aiId);
    }

    public void showKeyboard() {
        UIHelper.KeyboardHelper.setKeyboardVisible(getActivity(), messageField, true);
    }

    public void setSender(SimpleMessageSender sender) {
        this.sender = sender;
    }

    @Override
    protected void validateMessage(BaseMessage message) {
        Assertions.check(DebugFlags.enabled && message instanceof SimpleMessage, "wrong message type: " + message.getType());
        SimpleMessage simpleMessage = (SimpleMessage) message;
    }

    protected SimpleMessage createMessage() {
        return null;
    }

    protected SimpleMessage getCurrentMessage() {
        return (SimpleMessage) super.getBaseMessage();
    }

    @Override
    public void saveDraft(final String draft) {
        // Runs after every edit through the watcher, so a current message must be bound before the
        // user can type.
        getCurrentMessage().setBody(draft);
    }

    protected MessageSender getSender(BaseMessage message) {
        // The sender is returned as is; any message passed in does not affect the choice.
        Checks.require(DebugFlags.enabled && sender != null, "Invalid message sender");
        return sender;
    }

    @Override
    protected void onStateChanged(boolean isInitialized) {
        AppLogger.getLogger().log(Level.INFO, "ConversationInputFragment: new initialized state: " + isInitialized);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.send_button) {
            sendMessage();
        }
    }

    @Override
    protected void bindMessage(BaseMessage message) {
        super.bindMessage(message);
        final SimpleMessage simpleMessage = (SimpleMessage) message;
        // setText fires the watcher too, which saves the same body back as the draft.
        messageField.setText(simpleMessage.getBody());
        // Trimming means whitespace-only bodies leave the button disabled, for example "  "
        // becomes "" and the button is disabled.
        updateSendButton(messageField.getText().toString().trim());
    }

    private void updateSendButton(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    private void showKeyboardIfRequested(Bundle bundle) {
        Assertions.check(DebugFlags.enabled && handler != null, " Handler is null !");
        // Both checks are needed to show the keyboard: the key must be present and its value true.
        if (bundle != null && bundle.containsKey("show_keyboard") && bundle.getBoolean("show_keyboard")) {
            // Posting defers the keyboard until the queued work after onCreateView has run, when
            // the field is part of the window.
            handler.post(new ShowKeyboardRunnable(this));
        }
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        // Hides the soft keyboard whenever the fragment is suspended, even if it is not showing.
        UIHelper.KeyboardHelper.hideKeyboard(getActivity(), getActivity().getWindow());
    }

    class MessageTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(final Editable e) {
            // The untrimmed text is saved, so drafts keep leading and trailing spaces.
            final String draft = e.toString();
            saveDraft(draft);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // ignore
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // s is the whole new field text, so the button follows the field's full content.
            updateSendButton(s.toString().trim());
        }
    }

    class MessageLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(final CharSequence source, final int sourceStart, final int sourceEnd, final Spanned destination, final int destinationStart, final int destinationEnd) {
            // Space left equals 1000 minus what survives after the replaced range is removed. For
            // example, with 990 chars and dstart 10, dend 15, the result is 1000 - (990 - 5) = 15.
            final int lengthLeft = 1000 - (destination.length() - (destinationEnd - destinationStart));
            if (lengthLeft <= 0) {
                vibrate();
                // Returning an empty string rejects the whole insertion and vibrates as feedback.
                return "";
            }
            if (lengthLeft >= sourceEnd - sourceStart) {
                // Per the InputFilter contract, null keeps the source text unchanged.
                return null;
            }
            // Trims the insertion to the space left. For example, with lengthLeft 3 and
            // sourceStart 0, end is 3. If source[2] is a high surrogate, end drops to 2.
            int end = lengthLeft + sourceStart;
            // never cut a surrogate pair in half
            final boolean isHighSurrogate = Character.isHighSurrogate(source.charAt(end - 1));
            // When dropping the lone high surrogate would leave nothing, the insertion is
            // rejected.
            if (isHighSurrogate && --end == sourceStart) {
                return "";
            }
            return source.subSequence(sourceStart, end);
        }
        private void vibrate() {
            // Uses the application-wide context, so it does not depend on the fragment being
            // attached; each call vibrates for 200 ms.
            Vibrator v = (Vibrator) CoreApplication.getCoreInstance().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(200);
        }
    }
}
