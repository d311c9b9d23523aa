/*
 * Runs a camera screen on the android.hardware.Camera API. It opens a camera and shows it through
 * CameraPreview, draws detected face boxes on a FacesDetectView overlay, and sends the path of a
 * captured JPEG or a gallery pick to FaceTrackerActivity. The camera is opened in onResume and
 * detached in onPause. switchCamera releases it and reopens the other id, and every open through
 * getCameraInstance resets zoom and restarts face detection where supported. Face-detection
 * callbacks set faceDetect and faceDetectChecker, which gate the capture button. Camera id and
 * flash mode are kept in preferences, and pinch gestures step the zoom index.
 */
package faces.application;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomCameraActivity extends BaseFacesActivity implements View.OnClickListener, Camera.FaceDetectionListener {

    FacesDetectView facesDetectView;
    RelativeLayout container;

    public ImageButton captureButton;
    public ImageButton switchButton;
    public ImageButton flashButton;
    public ImageButton supportButton;
    public ImageButton galleryButton;

    private ScaleGestureDetector scaleGestureDetector;

    public FrameLayout preView;
    private Camera mCamera;

    private CameraPreview mCameraPreview;
    private DisplayManager.DisplayListener displayListener;
    /**
     * The camera id passed to Camera.open and Camera.getCameraInfo: 0 for back, 1 for front.
     */
    private int cameraId;
    private final int CAMERA_BACK = 0;
    private final int CAMERA_FRONT = 1;
    /**
     * Holds one of the three FLASH_MODE_ constants. It is loaded in onCreate, saved on each
     * flash-button press, and applied to the parameters only when the back camera takes a picture.
     */
    private int FLASH_MODE;
    private final int FLASH_MODE_ON = 1;
    private final int FLASH_MODE_OFF = 0;
    private final int FLASH_MODE_AUTO = -1;
    /**
     * Request code that onActivityResult matches to recognise a gallery pick.
     */
    private final int OPEN_GALLERY = 999;
    /**
     * faceDetect is true while the latest detection callback reported at least one face.
     * faceDetectChecker turns true at the first callback and is never set back to false here, so
     * on a camera that never reports detection, capture stays allowed.
     */
    private boolean faceDetect = false;
    private boolean faceDetectChecker = false;
    /**
     * One {top, left, bottom, right} entry per detected face, in preview pixels, rebuilt on each
     * callback and handed to facesDetectView.redraw.
     */
    int[][] facesPointArrays = new int[0][0];

    /**
     * Camera.Face rects use a -1000..1000 coordinate space on each axis, a span of 2000, which
     * these values use for both pixel conversion and size ratios.
     */
    private final int CAMERA_DETECT_SIZE_WIDTH = 2000;
    private final int CAMERA_DETECT_SIZE_HEIGHT = 2000;
    /**
     * A single face whose rect covers at least 60% of the 2000 span in height or width turns the
     * capture button red.
     */
    private final float OPTIMAL_SIZE_PERCENT_FACE = 0.6f;
    /**
     * Detection units per preview pixel, recomputed in drawRectCanvas; a preview 1000 px wide
     * gives widthRatio 2.0.
     */
    float heightRatio;
    float widthRatio;
    /**
     * Zoom index sent to the camera, reset to 0 on every open and moved one step per pinch event
     * between 0 and getMaxZoom.
     */
    int zoom = 0;
    /**
     * Writes the JPEG bytes to a new timestamped file under Pictures, then starts
     * FaceTrackerActivity with that file's path.
     */
    Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Null when the Pictures directory cannot be created, in which case nothing is written
            // or sent.
            File pictureFile = getOutputMediaFile();
            if (pictureFile == null) {
                return;
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    // The finally block closes the stream even when write throws.
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("ERROR",e.toString());
            } catch (IOException e) {
                Log.d("ERROR",e.toString());
            }
            sendToFaceTracker(pictureFile.getAbsolutePath());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);

        // When loadConfidentially returns false, ConfidentiallyActivity is started on top, while
        // this screen still finishes its own setup below.
        if(!preferences.loadConfidentially()) {
            startActivity(new Intent(getApplicationContext(), ConfidentiallyActivity.class));
        }

        captureButton = (ImageButton) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(this);

        switchButton = (ImageButton) findViewById(R.id.button_switch);
        switchButton.setOnClickListener(this);

        galleryButton = (ImageButton) findViewById(R.id.button_gallery);
        galleryButton.setOnClickListener(this);

        flashButton = (ImageButton) findViewById(R.id.button_flash);
        flashButton.setOnClickListener(this);

        supportButton = (ImageButton) findViewById(R.id.button_support);
        supportButton.setOnClickListener(this);

        preView = (FrameLayout) findViewById(R.id.camera_preview);

        container = (RelativeLayout) findViewById(R.id.container);
        // The overlay is added as the container's last child, so it is drawn after the container's
        // earlier children.
        facesDetectView = new FacesDetectView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        facesDetectView.setLayoutParams(params);
        container.addView(facesDetectView);


        // With a single camera, cameraId keeps its default 0, so the back camera is
        // opened and switching is hidden.
        if (Camera.getNumberOfCameras() > 1) {
            // Reads the saved camera id, passing CAMERA_FRONT as the value to use when none is
            // stored.
            cameraId = preferences.loadCameraId(CAMERA_FRONT);
        } else {
            switchButton.setVisibility(View.INVISIBLE);
        }

        FLASH_MODE = preferences.loadFlash(FLASH_MODE_OFF);

        // DisplayManager.DisplayListener exists only from API 17, so older devices skip
        // display-change handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int i) {

                    Log.i("CAMERA_LOG", "Display #" + i + " added.");
                }

                @Override
                public void onDisplayChanged(int i) {

                    Log.i("CAMERA_LOG", "Display #" + i + " changed.");
                    if (mCameraPreview != null) {
                        // On a display change such as rotation, the preview is told its surface
                        // changed, with zeros for format, width and height.
                        mCameraPreview.surfaceChanged(mCameraPreview.getHolder(), 0, 0, 0);
                    }
                }

                @Override
                public void onDisplayRemoved(int i) {
                    Log.i("CAMERA_LOG", "Display #" + i + " removed.");
                }
            };

            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            // new Handler() binds to the looper of the thread running onCreate, the main thread,
            // so callbacks arrive there. The listener is unregistered in onDestroy.
            displayManager.registerDisplayListener(displayListener, new Handler());
        }

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch goes to the pinch detector, and returning true consumes it.
        scaleGestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Releases any camera still held before opening again, because Camera.open fails on a
        // camera that is already open.
        if (mCamera != null) {

            mCamera.release();
            mCamera = null;
        }

        mCamera = getCameraInstance();
        // A new CameraPreview is created on every resume, even with a null camera; onPause removes
        // it so they do not pile up.
        mCameraPreview = new CameraPreview(this, mCamera);
        preView.addView(mCameraPreview);
        // flashControl does nothing when mCamera is null, so the flash button keeps its earlier
        // state.
        flashControl();

        // A camera that could not be opened, being busy or still held, leaves the screen without
        // a preview.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // getCameraInstance has just set zoom to 0, so this branch runs and copies the camera's
        // reported zoom into the field.
        if (zoom <= 0) {

            zoom = params.getZoom();
        }
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Unhooks the preview from surface callbacks, then stops face detection under the same
        // condition used to start it, and stops the preview.
        SurfaceHolder holder = mCameraPreview.getHolder();
        holder.removeCallback(mCameraPreview);
        mCameraPreview.destroyDrawingCache();

        if (mCamera != null) {

            if (mCamera.getParameters().getMaxNumDetectedFaces() > 0) {

                mCamera.stopFaceDetection();
            }
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
        }
        mCameraPreview.surfaceDestroyed(holder);
        mCamera = null;
        // Removing the view lets the next onResume add a fresh preview.
        preView.removeView(mCameraPreview);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (displayListener != null) {

            ((DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
        }
    }


    /**
     * Opens cameraId and returns null if Camera.open throws; the exception is only logged. When
     * the camera reports face-detection support, this activity becomes the listener and detection
     * starts. Zoom is then reset to 0 in both the field and the parameters.
     */
    private Camera getCameraInstance() {

        Camera camera = null;
        try {

            camera = Camera.open(cameraId);
        } catch (Exception e) {

            Log.e("CAMERA_LOG", e.toString());
        }

        if (camera != null) {

            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                Log.d("CAMERA_LOG", "1");
                camera.setFaceDetectionListener(this);
                camera.startFaceDetection();
            }

            Camera.Parameters param = camera.getParameters();
            zoom = 0;
            param.setZoom(zoom);
            camera.setParameters(param);
        }

        return camera;
    }


    /**
     * Starts FaceTrackerActivity with the path in the "urlToPic" extra. From the gallery path this
     * can be null.
     */
    void sendToFaceTracker(String data) {

        Intent intent = new Intent(CustomCameraActivity.this, FaceTrackerActivity.class);
        intent.putExtra("urlToPic", data);
        startActivity(intent);
    }

    /**
     * Builds a file in the public Pictures directory, where the empty child name resolves to that
     * directory itself. The name is IMG_ plus the date and time to the second, so two captures in
     * the same second get the same name. Returns null only when the directory is missing and
     * mkdirs fails.
     */
    private static File getOutputMediaFile() {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");

        if (!mediaStorageDir.exists()) {

            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }

        // SimpleDateFormat without a locale formats with the default locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }


    /**
     * Tears the camera down as onPause does, then also releases it. It flips and saves the id,
     * reopens on the existing CameraPreview, configures it and starts the preview. Any exception
     * while reopening, including a null camera when open fails, is caught and printed, and
     * flashControl runs in every case.
     */
    public void switchCamera() {

        if (mCamera != null) {

            SurfaceHolder holder = mCameraPreview.getHolder();
            holder.removeCallback(mCameraPreview);
            mCameraPreview.destroyDrawingCache();

            if (mCamera.getParameters().getMaxNumDetectedFaces() > 0) {

                mCamera.stopFaceDetection();
            }
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCameraPreview.surfaceDestroyed(mCameraPreview.getHolder());

            mCamera.release();
            mCamera = null;
        }

        // Any non-zero id maps to back and 0 maps to front, so only ids 0 and 1 are ever chosen.
        if (cameraId != 0) {

            cameraId = CAMERA_BACK;
        } else {

            cameraId = CAMERA_FRONT;
        }

        preferences.saveCameraId(cameraId);

        try {

            mCamera = getCameraInstance();

            mCameraPreview.setCamera(mCamera);
            mCameraPreview.configureCameraParameters(mCamera.getParameters(), mCameraPreview.isPortrait());
            mCamera.startPreview();
            try {

                // A failure here is only logged, and the preview stays started.
                mCamera.setPreviewDisplay(mCameraPreview.getHolder());
            } catch (Exception e) {

                Log.d("mCamera", e.getMessage());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        flashControl();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_capture:

                // Allows capture while a face is seen, or while no detection callback has ever
                // arrived.
                if (faceDetect || !faceDetectChecker) {

                    // Turns the display rotation into degrees, with 90 and 270 swapped for the
                    // front lens, then subtracts from the sensor orientation to get the JPEG
                    // rotation.
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, camInfo);
                    Display display = getWindowManager().getDefaultDisplay();
                    int rotation = display.getRotation();
                    int degrees = 0;
                    if (cameraId == CAMERA_FRONT) {

                        switch (rotation) {

                            case Surface.ROTATION_0:
                                break;
                            case Surface.ROTATION_90:
                                degrees = 270;
                                break;
                            case Surface.ROTATION_180:
                                degrees = 180;
                                break;
                            case Surface.ROTATION_270:
                                degrees = 90;
                                break;
                        }
                    } else {

                        switch (rotation) {

                            case Surface.ROTATION_0:
                                break;
                            case Surface.ROTATION_90:
                                degrees = 90;
                                break;
                            case Surface.ROTATION_180:
                                degrees = 180;
                                break;
                            case Surface.ROTATION_270:
                                degrees = 270;
                                break;
                        }
                    }

                    // Adding 360 keeps the result non-negative before the modulo. For example,
                    // back orientation 90 at ROTATION_90 gives (90-90+360)%360 = 0, and front
                    // orientation 270 at ROTATION_90 (degrees 270) also gives 0.
                    int result = (camInfo.orientation - degrees + 360) % 360;

                    if (mCamera != null) {

                        Camera.Parameters param = mCamera.getParameters();
                        param.setRotation(result);

                        // Flash is applied only for the back camera; the front lens leaves the
                        // flash parameter untouched.
                        if (cameraId == CAMERA_BACK) {

                            switch (FLASH_MODE) {

                                case FLASH_MODE_AUTO:
                                    param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                    break;
                                case FLASH_MODE_OFF:
                                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    break;
                                case FLASH_MODE_ON:
                                    param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                    break;
                            }
                        }
                        mCamera.setParameters(param);
                        // Only the JPEG callback is given, so mPicture runs once the compressed
                        // image is ready.
                        mCamera.takePicture(null, null, mPicture);
                    }
                    break;
                } else {

                    // Reached when detection has reported before but the latest callback saw no
                    // face.
                    MassageView.show(getApplicationContext(), getString(R.string.face_search_text), Toast.LENGTH_SHORT);
                    break;
                }

            case R.id.button_support:

                startActivity(new Intent(getApplicationContext(), SupportFormActivity.class));
                break;

            case R.id.button_flash:

                // The button only toggles between OFF and ON. AUTO and unknown values fall back to
                // OFF, so the button never selects AUTO.
                switch (FLASH_MODE) {

                    case FLASH_MODE_OFF:
                        FLASH_MODE = FLASH_MODE_ON;
                        break;
                    case FLASH_MODE_ON:
                        FLASH_MODE = FLASH_MODE_OFF;
                        break;
                    case FLASH_MODE_AUTO:
                        FLASH_MODE = FLASH_MODE_OFF;
                        break;
                    default:
                        FLASH_MODE = FLASH_MODE_OFF;
                        break;
                }
                preferences.saveFlash(FLASH_MODE);

                flashControl();
                break;

            case R.id.button_gallery:

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, OPEN_GALLERY);
                break;

            case R.id.button_switch:

                switchCamera();
                break;
        }
    }

    /**
     * Hides the flash button when the camera reports no flash mode. Otherwise it shows the button
     * with a matching icon for the back camera and hides it for the front one. If reading the
     * parameters throws, the exception is logged and the lens check still runs. AUTO leaves the
     * icon unchanged.
     */
    void flashControl() {

        if (mCamera != null) {

            try {

                Camera.Parameters tempParam = mCamera.getParameters();
                // getFlashMode returns null when the camera has no flash.
                if (tempParam.getFlashMode() == null || tempParam.getFlashMode().isEmpty()) {

                    flashButton.setVisibility(View.INVISIBLE);
                    return;
                }
            } catch (Exception e) {

                Log.d("FLASH", e.getMessage());
            }

            if (cameraId == CAMERA_BACK) {

                flashButton.setVisibility(View.VISIBLE);

                switch (FLASH_MODE) {

                    case FLASH_MODE_OFF:
                        flashButton.setImageResource(R.drawable.ic_flash_off);
                        break;
                    case FLASH_MODE_ON:
                        flashButton.setImageResource(R.drawable.ic_flash_on);
                        break;
                }
            } else {
                flashButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == OPEN_GALLERY) {

                Uri uri = intent.getData();
                // The MediaStore DATA column holds the picked image's file-system path.
                String[] path = {MediaStore.Images.Media.DATA};
                String pic = null;
                Cursor cursor = getContentResolver().query(uri, path, null, null, null);
                // No cursor, no row or no file path column leaves pic null.
                if (cursor != null) {

                    int columnIndex = cursor.getColumnIndex(path[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {

                        pic = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                // pic is still sent when null, so FaceTrackerActivity receives a null "urlToPic".
                sendToFaceTracker(pic);
            }
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {

        // drawRectCanvas runs first and sets faceDetect for any non-empty array; the branches
        // below decide the final value and the button image.
        drawRectCanvas(faces, camera);
        if (faces.length == 1) {

            faceDetect = true;
            Rect rect = faces[0].rect;
            // A rect 1300 units tall gives 1300/2000 = 0.65 ≥ 0.6, so the button turns red. A rect
            // 1000 by 1000 gives 0.5 on both axes, so it stays white.
            float faceHeightRatio = rect.height() / (float) CAMERA_DETECT_SIZE_HEIGHT;
            float faceWidthRatio = rect.width() / (float) CAMERA_DETECT_SIZE_WIDTH;

            if (faceHeightRatio >= OPTIMAL_SIZE_PERCENT_FACE || faceWidthRatio >= OPTIMAL_SIZE_PERCENT_FACE) {

                captureButton.setImageResource(R.drawable.capture_button_red);
            } else {

                captureButton.setImageResource(R.drawable.capture_button_white);
            }
        } else if (faces.length > 1) {

            // With two or more faces the button is always red, whatever their sizes.
            faceDetect = true;
            captureButton.setImageResource(R.drawable.capture_button_red);
        } else {

            faceDetect = false;
            captureButton.setImageResource(R.drawable.capture_button_white);
        }
    }

    /**
     * Converts each face rect from detection space to preview pixels, remapping it for lens and
     * rotation, and pads it by 5% on each side. It then hands the array to the overlay. An empty
     * faces array produces a zero-length array, which clears the boxes.
     */
    public void drawRectCanvas(Camera.Face[] faces, Camera camera) {

        faceDetectChecker = true;
        facesPointArrays = new int[faces.length][4];

        if (faces.length > 0) {

            faceDetect = true;
            // The ratios come from the preview view's current size, so a resized preview changes
            // the scale on the next callback.
            widthRatio = (float) CAMERA_DETECT_SIZE_WIDTH / mCameraPreview.getWidth();
            heightRatio = (float) CAMERA_DETECT_SIZE_HEIGHT / mCameraPreview.getHeight();

            for (int i = 0; i < faces.length; i++) {

                Rect r = faces[i].rect;
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, camInfo);
                Display display = getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                int offset = 0;

                int x;
                int y;
                int h;
                int w;

                // Each branch remaps the rect for the lens facing and the screen rotation. At
                // 90 and 270 degrees the width and height swap, and negations mirror an axis.
                if (cameraId == CAMERA_FRONT) {

                    switch (rotation) {

                        case Surface.ROTATION_0:
                            offset = 0;
                            h = r.height();
                            w = r.width();
                            x = offset - r.left - w;
                            y = offset - r.top - h;

                            break;
                        case Surface.ROTATION_90:
                            offset = 0;
                            h = r.width();
                            w = r.height();
                            x = offset + r.top;
                            y = offset - r.left - h;
                            break;
                        case Surface.ROTATION_180:
                            offset = 0;
                            h = r.height();
                            w = r.width();
                            x = r.left + offset;
                            y = r.top + offset;
                            break;
                        case Surface.ROTATION_270:
                            offset = 0;
                            h = r.width();
                            w = r.height();
                            x = offset - r.top - w;
                            y = offset + r.left;
                            break;
                        default:
                            h = r.height();
                            w = r.width();
                            x = offset - r.left;
                            y = offset - r.top;
                            break;
                    }
                }
                else {

                    switch (rotation) {

                        case Surface.ROTATION_0:
                            offset = 0;
                            h = r.height();
                            w = r.width();
                            x = r.left + offset;
                            y = offset - r.top - h;
                            break;
                        case Surface.ROTATION_90:
                            offset = 0;
                            h = r.width();
                            w = r.height();
                            x = offset + r.top;
                            y = r.left + offset;
                            break;
                        case Surface.ROTATION_180:
                            offset = 0;
                            h = r.height();
                            w = r.width();
                            x = r.left + offset - w;
                            y = r.top + offset;
                            break;
                        case Surface.ROTATION_270:
                            offset = 0;
                            h = r.width();
                            w = r.height();
                            x = offset - r.top - w;
                            y = offset - r.left - h;
                            break;
                        default:
                            h = r.height();
                            w = r.width();
                            x = r.left + offset;
                            y = r.top + offset;
                            break;
                    }
                }

                // Shifts coordinates from -1000..1000 into 0..2000 before dividing by the ratios.
                x += 1000;
                y += 1000;
                // With a 1000×1000 px preview both ratios are 2.0, so a rect 400 units tall
                // becomes h = 200 px.
                h = (int) (h / widthRatio);
                w = (int) (w / heightRatio);
                x = (int) (x / heightRatio);
                y = (int) (y / widthRatio);

                // The margin is 5% of the size on each side. For h = 200, hOffset is 10, so the
                // top moves up by 10 and the bottom is y+h+20, which keeps the box centred.
                int hOffset = (int) (h * 0.05);
                int wOffset = (int) (w * 0.05);

                y = y - hOffset;
                x = x - wOffset;

                facesPointArrays[i] = new int[] {y, x, y + h + 2 * hOffset, x + w + 2 * wOffset};
            }
        }
        // Redraw is called even with no faces, so stale boxes are replaced by an empty set.
        facesDetectView.redraw(facesPointArrays);
    }

    /**
     * Each onScale event moves zoom by exactly one index, whatever the gesture's size. Returning
     * false when no camera is open makes the detector keep accumulating the scale factor.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mCamera == null) {

                return false;
            }
            Camera.Parameters param = mCamera.getParameters();
            if (!param.isZoomSupported()) {

                return true;
            }

            float scale = detector.getScaleFactor();
            float minValue = 0.1f;
            float maxValue = 5f;

            // The clamp keeps the factor on the same side of 1, so only the direction of the pinch
            // matters below.
            scale = Math.max(minValue, Math.min(scale, maxValue));

            if (scale < 1 && zoom > 0) {

                zoom--;
            } else if (scale > 1 && zoom < param.getMaxZoom()) {

                zoom++;
            }

            param.setZoom(zoom);
            mCamera.setParameters(param);
            return true;
        }
    }

    @Override
    public void onBackPressed() {

        // Back finishes the screen, moves the task to the background and ends the app's whole
        // process, not just this screen.
        finish();
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
