package com.galvidex.mango.fragments.creation.tools.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;

import java.io.IOException;
import java.util.logging.Level;

import unnamed.ScreenConfig;
import unnamed.AppLogger;

/**
 * Preview surface for camera
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Set camera
     */
    public void setCamera(Camera camera) {
        this.camera = camera;

        if (this.camera != null) {
            // Only a non-null camera triggers a new measure, so clearing the camera keeps the last
            // measured size until something else requests layout.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (camera != null) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;

            // Make sure width is the short side of the preview
            if (width > height) {
                int temp = width;
                width = height;
                height = temp;
            }

            //using short side of device as width and aspect ratio of current preview as height, current preview aspect ratio will be same as aspect ratio of the photo taken
            int canvasWidth =  UIHelper.ScreenUtil.getShortSide();
            // Keeps the preview's aspect ratio at the screen's short side, e.g. a 1280x720 preview
            // on a 1080-wide screen gives 1080x1920.
            int canvasHeight =  (int) (height * ((double) canvasWidth / width));

            // acquire the target height (expected canvas size)
            ScreenConfig screenConfig = MangoApplication.getInstance().getScreenConfig();
            int targetHeight = screenConfig.canvasHeight;

            if (canvasHeight < targetHeight) {
                //if the canvas height is below the required canvas height, use the required height and scale width too
                canvasHeight = targetHeight;
                // Scaling width by the same factor keeps the aspect ratio, so the view may become
                // wider than the screen's short side.
                canvasWidth =  (int) (width * ((double) canvasHeight / height));
            }

            this.setMeasuredDimension(canvasWidth, canvasHeight);

            AppLogger.getLogger().log(Level.INFO, "CameraModuleHelper: -> CameraPreview: View size w/h: "+canvasWidth+"/"+canvasHeight);

        } else {

            // Without a camera the spec sizes are taken as they are, whatever the measure mode.
            super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Attach the camera preview to this surface
        try {
            if (camera != null) {
                // The camera is attached on every surface change, not at creation. A failure is
                // only logged, and layout is still requested.
                camera.setPreviewDisplay(this.getHolder());
            }

        } catch (IOException exception) {
            AppLogger.getLogger().log(Level.SEVERE, exception);
        }

        requestLayout();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
