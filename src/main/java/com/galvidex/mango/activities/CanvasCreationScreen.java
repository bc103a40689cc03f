package com.galvidex.mango.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.mango.fragments.creation.ContentBarComposeFragment;
import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.views.PressAndHoldLayout;
import com.pop.messenger.R;

import unnamed.CanvasInviteClickListener;
import unnamed.CanvasRefreshRunnable;
import unnamed.CanvasStopInteractionRunnable;
import unnamed.CanvasUriLoadRunnable;
import unnamed.Layer;
import unnamed.MiscHelpers;

/**
 * Creates a message on the canvas before its recipients are known (opened from the inbox, deep
 * links and the custom screen of the app config). Sending opens the addressing screen; the
 * conversation picked there goes back to the caller as this screen's result, and the conversation
 * screen then reuses the canvas. Extras: "preset_image_uri" puts an image on the canvas,
 * "extra_preselected_module" opens a module of the content bar.
 */
public class CanvasCreationScreen extends ListenerActivity implements ContentBarComposeFragment.SendListener,
        ContentCreationFragment.PressAndHoldProvider, ContentCreationFragment.MessageSender {

    private ContentCreationFragment contentFragment;
    private CanvasInviteClickListener inviteClickListener;

    public static ContentCreationFragment getContentFragment(CanvasCreationScreen screen) {
        return screen.contentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canvas_creation_screen);
        inviteClickListener = new CanvasInviteClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        contentFragment = (ContentCreationFragment) fm.findFragmentById(R.id.creation_fragment_holder);
        if (contentFragment == null) {
            contentFragment = new ContentCreationFragment();
            contentFragment.setArguments(getIntent().getExtras());
            // The canvas is kept (CanvasHelper) so that the conversation opened afterwards reuses it.
            contentFragment.setFullPopMode(true);
            contentFragment.setMessageSender(this);
            contentFragment.setupViews(fm, this);

            Uri presetImage = getIntent().getParcelableExtra("preset_image_uri");
            if (presetImage != null) {
                // Posted so that the fragment's views exist first.
                handler.post(new CanvasUriLoadRunnable(this, presetImage));
            }
        }
    }

    @Override
    public void onPause() {
        handler.post(new CanvasStopInteractionRunnable(this));
        super.onPause();
    }

    @Override
    public void onSend() {
        inviteClickListener.onClick(null);
    }

    @Override
    public void onSendLongPress() {
        contentFragment.showPressAndHold(true);
    }

    /**
     * A layer needs recipients first, so the addressing screen opens.
     */
    @Override
    public void send(Layer layer) {
        inviteClickListener.onClick(null);
    }

    @Override
    public PressAndHoldLayout getPressAndHoldLayout() {
        return (PressAndHoldLayout) findViewById(R.id.press_and_hold_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // the addressing screen opened by CanvasInviteClickListener
            case 77:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    handler.post(new CanvasRefreshRunnable(this));
                }
                break;
            // the app picked in ShareAppScreen, opened by the content fragment
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    Intent share = MiscHelpers.ShareIntentHelper.createShareIntent(
                            data.getStringExtra("extra_app_package_name"), data.getStringExtra("extra_app_class_name"), false);
                    contentFragment.shareMore(share, !contentFragment.isVideoNotRecorded());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!contentFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
