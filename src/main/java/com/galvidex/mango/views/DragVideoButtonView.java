/*
 * Combines a camera image, a shutter button drawn on top of it and an information label into one
 * record control. Touches on either the image or the button are forwarded to the shutter button.
 * The button's video callbacks come back here, where the label is shown while recording and each
 * callback is passed on to an optional outside listener.
 */
package com.galvidex.mango.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

@SuppressLint("ClickableViewAccessibility")
public class DragVideoButtonView
        extends RelativeLayout
        implements View.OnTouchListener
        , ShutterCameraButton.ShutterVideoCallbacks
{
    private ImageView cameraImageView;
    private ShutterCameraButton shutterButton;
    private PTextView informationTextView;

    /**
     * Optional outside listener; every forwarding method checks it for null first.
     */
    private ShutterCameraButton.ShutterVideoCallbacks shutterCallbacks;

    public DragVideoButtonView(final Context context)
    {
        this(context, null);
    }

    public DragVideoButtonView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DragVideoButtonView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.drag_video_button_layout, this);

        cameraImageView = (ImageView) findViewById(R.id.camera_image_view);
        shutterButton = (ShutterCameraButton) findViewById(R.id.camera_shutter_button);
        informationTextView = (PTextView) findViewById(R.id.informationTextView);

        shutterButton.setShutterVideoCameraCallbacks(DragVideoButtonView.this);
        shutterButton.setOnTouchListener(DragVideoButtonView.this);

        // Moves the shutter to the end of the RelativeLayout's child order, so it is drawn over
        // the camera image.
        shutterButton.bringToFront();
        cameraImageView.setOnTouchListener(DragVideoButtonView.this);
    }

    public void setShutterVideoCameraCallbacks(final ShutterCameraButton.ShutterVideoCallbacks callbacks)
    {
        this.shutterCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        // Multi-finger gestures are consumed and ignored, so the shutter only ever sees
        // single-pointer events.
        if (event.getPointerCount() > 1)
            return true;

        if (v.getId() == R.id.camera_shutter_button)
        {
            // Each source has its own entry point: the button's own touches go to
            // handleTouchEvent, and touches on the image go to onShutterTouch.
            return shutterButton.handleTouchEvent(event);
        }
        else if (v.getId() == R.id.camera_image_view)
        {
            return shutterButton.onShutterTouch(event);
        }
        return false;
    }

    @Override
    public void onRecordingStart()
    {
        // The label is shown while recording. INVISIBLE is used when hiding it, so its layout
        // space is kept.
        informationTextView.setVisibility(View.VISIBLE);
        if (shutterCallbacks != null)
        {
            shutterCallbacks.onRecordingStart();
        }
    }

    @Override
    public void onRecordingStop()
    {
        informationTextView.setVisibility(View.INVISIBLE);
        if (shutterCallbacks != null)
        {
            shutterCallbacks.onRecordingStop();
        }
    }

    @Override
    public void onCancel()
    {
        if (shutterCallbacks != null)
        {
            shutterCallbacks.onCancel();
        }
    }

    public void startRecording()
    {
        // Only resets the shutter button's state; this view makes no other call here.
        shutterButton.resetState();
    }

    public void stopRecording()
    {
        shutterButton.stopRecording();
    }

    @Override
    public void onRelease()
    {
        // Here the listener is notified before the label is hidden, unlike onRecordingStop, which
        // hides it first.
        if (shutterCallbacks != null)
            shutterCallbacks.onRelease();
        informationTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPress()
    {
        if (shutterCallbacks != null)
        {
            shutterCallbacks.onPress();
        }
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        // Enabling or disabling also reaches both touch sources.
        shutterButton.setEnabled(enabled);
        cameraImageView.setEnabled(enabled);
    }
}
