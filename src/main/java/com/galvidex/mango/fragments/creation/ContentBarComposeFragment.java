/*
 * Builds the composer's content bar: a row of module icons and a send button. createContentView
 * inflates the layout, sets up the send button for the current language, then adds one icon per
 * picker feature from ComposerFeatureProvider. The send button starts disabled and forwards taps
 * and long presses to the SendListener. Icon taps first ask the ModuleSelectionValidator, and only
 * then move the selected state. The fragment registers for broadcast 4019 when it is constructed,
 * and onRequestCompleted re-runs the send-button setup once the view exists.
 */
package com.galvidex.mango.fragments.creation;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvidex.coreui.app.PingerApplication;
import com.pop.messenger.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AbstractRequest;
import unnamed.Checks;
import unnamed.ComposerFeatureProvider;
import unnamed.ContentBarType;
import unnamed.ContentBarView;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.RequestCallback;

public class ContentBarComposeFragment extends ContentBarView implements View.OnClickListener, View.OnLongClickListener, RequestCallback {

    public static interface ModuleSelectionValidator {
        boolean isSelectable(ContentBarType type);
    }

    public static interface SendListener {
        void onSend();

        void onSendLongPress();
    }

    public static final ContentBarType defaultModule = ContentBarType.TEXT;
    private LinearLayout moduleIconsContainer;
    private ImageView sendButton;
    private ModuleSelectionValidator selectionValidator;
    private SendListener sendListener;
    /**
     * Maps each module type to its icon view. populateModuleIcons fills it, and the selection
     * setters read it, so it stays empty until the content view has been created.
     */
    private Map<ContentBarType, View> moduleViews = new HashMap<ContentBarType, View>();
    /**
     * Read only inside populateModuleIcons, so setHideMusic has an effect only if called before
     * createContentView.
     */
    private boolean hideMusic;

    public ContentBarComposeFragment() {
        // Message 4019 triggers a reconfiguration of the send button
        EventBus.getInstance().registerForBroadcast(4019, this, Integer.MIN_VALUE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.content_bar_layout, null);
        moduleIconsContainer = (LinearLayout) view.findViewById(R.id.module_icons_container);
        sendButton = (ImageView) view.findViewById(R.id.send_button);
        // The button stays disabled until a caller turns it on through setSendEnabled.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        sendButton.setOnLongClickListener(this);
        configureSendButton();
        populateModuleIcons();
        return view;
    }

    /**
     * English locales get the standard send selector with small vertical padding and no left
     * margin. Every other language gets the international selector and an extra-small left margin.
     * The layout params are always written back, so running this again on broadcast 4019 swaps the
     * drawable and margin in place.
     */
    private void configureSendButton() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        Locale locale = PingerApplication.getInstance().getResources().getConfiguration().locale;
        // With a null locale or an empty language code, neither branch runs and the button keeps
        // its current image and margin.
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            if ("en".equalsIgnoreCase(locale.getLanguage())) {
                sendButton.setImageResource(R.drawable.content_bar_send_selector);
                final int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
                sendButton.setPadding(0, padding, 0, padding);
                layoutParams.leftMargin = 0;
            } else {
                sendButton.setImageResource(R.drawable.content_bar_send_international_selector);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
            }
        }
        sendButton.setLayoutParams(layoutParams);
    }

    private void populateModuleIcons() {
        EnumSet<ContentBarType> moduleIcons = ComposerFeatureProvider.getInstance().getPickerFeatures();
        // One LayoutParams instance is shared by every icon. The margin set inside the loop is the
        // same value on each pass, so all icons end up with identical spacing.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (ContentBarType contentBar : moduleIcons) {
            // When hideMusic is set, the music module is skipped entirely. It gets no view and no
            // entry in moduleViews.
            if (contentBar == ContentBarType.MUSIC && hideMusic) {
                continue;
            }
            ImageView module = new ImageView(getActivity());
            module.setImageResource(contentBar.getModuleIconResId());
            module.setOnClickListener(new ModuleIconClickListener(contentBar));
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.content_bar_module_margin);
            int padding = (int) getResources().getDimension(R.dimen.content_bar_module_padding);
            module.setPadding(padding, padding, padding, padding);
            moduleIconsContainer.addView(module, layoutParams);
            moduleViews.put(contentBar, module);
        }

    }

    /**
     * Expects TEXT to be one of the picker features; otherwise moduleViews has no entry for it.
     */
    public void setTextSelected(boolean selected) {
        moduleViews.get(ContentBarType.TEXT).setSelected(selected);
    }

    public void setSelectionValidator(ModuleSelectionValidator validator) {
        selectionValidator = validator;
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }

    /**
     * Calls made before the view exists are ignored, so the initial disabled state from
     * createContentView wins.
     */
    public void setSendEnabled(boolean enabled) {
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg) {
        switch (msg.what) {
            case 4019:
                // Skipped until the view is built and the fragment is attached, because
                // configureSendButton needs both the button and the fragment's resources.
                if (sendButton == null || getActivity() == null) {
                    break;
                }
                configureSendButton();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                Checks.require(DebugFlags.enabled && (sendListener != null), "listener should be set!");
                sendListener.onSend();
                break;
        }
    }

    /**
     * Passing false clears every icon. Passing true selects only the icon for type, e.g. MUSIC
     * when it was hidden leaves every icon unselected.
     */
    public void setModuleSelected(ContentBarType type, boolean selected) {
        for (ContentBarType contentBarType : moduleViews.keySet()) {
            moduleViews.get(contentBarType).setSelected(selected && contentBarType == type);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                Checks.require(DebugFlags.enabled && (sendListener != null), "listener should be set!");
                sendListener.onSendLongPress();
                return true;
        }
        return false;
    }

    /**
     * Each icon gets its own listener bound to its module type, which is what the validator is
     * asked about on a tap.
     */
    class ModuleIconClickListener implements View.OnClickListener {

        private ContentBarType module;

        public ModuleIconClickListener(ContentBarType module) {
            this.module = module;
        }


        @Override
        public void onClick(View view) {
            Checks.require(DebugFlags.enabled && (selectionValidator != null), "listener cannot be null here!");
            // On a rejected tap, the current selection is left untouched. On an accepted tap, all
            // children of the container are cleared before the tapped one is marked, so at most
            // one icon is selected.
            if (selectionValidator.isSelectable(module)) {
                for (int i = 0; i < moduleIconsContainer.getChildCount(); i++) {
                    ((ImageView) moduleIconsContainer.getChildAt(i)).setSelected(false);
                }
                view.setSelected(true);
            }
        }
    }

    public void setHideMusic(boolean hide) {
        hideMusic = hide;
    }
}
