package faces.application;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * The camera preview. It is its own surface callback: the preview starts with the surface, is
 * reconfigured when the surface or the display changes, and the camera is released with the
 * surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Turns the picture with the display and picks the preview size whose shape is closest to the
     * view's (width and height swap in portrait, where the sensor lies across the screen).
     */
    public void configureCameraParameters(Camera.Parameters parameters, boolean portrait) {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        camera.setDisplayOrientation(portrait ? 90 : (rotation == Surface.ROTATION_270 ? 180 : 0));

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && getWidth() > 0 && getHeight() > 0) {
            float viewRatio = portrait ? (float) getHeight() / getWidth() : (float) getWidth() / getHeight();
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (Math.abs((float) size.width / size.height - viewRatio) < Math.abs((float) best.width / best.height - viewRatio)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        camera.setParameters(parameters);
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Stopping the preview stops face detection, so it is started again with the preview.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (Exception e) {
            Log.d("CAMERA_LOG", e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
            configureCameraParameters(camera.getParameters(), isPortrait());
        } catch (Exception e) {
            Log.d("CAMERA_LOG", e.toString());
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
