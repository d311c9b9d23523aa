/*
 * Drives the camera screen through Robolectric and checks what each control starts, shows or
 * stores: consent, face boxes and shutter colour, saving a photo, flash and camera choice, pinch
 * zoom, the gallery pick, a camera that fails to open, display changes, the support form and back.
 * Each test builds a fresh activity on the setUp state of consent given and one back camera.
 * Results are read through shadows, through the saved Preferences and through the intents the
 * screen starts.
 */
package faces.application;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomCameraActivityTest {
    /**
     * Built on the application context like the screens' own Preferences, so a value saved here is
     * what the activity reads, and a value it saves can be asserted here.
     */
    Preferences preferences;

    @Before
    public void setUp() {
        preferences = new Preferences(RuntimeEnvironment.getApplication());
        // Consent is saved up front so that open() lands on the camera screen without starting the
        // consent screen; only the consent test clears it.
        preferences.saveConfidentially(true);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The device's cameras: id 0 the back one, id 1 the front one. */
    static void addCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = id;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @After
    public void tearDown() {
        // ShadowCamera keeps its camera list in static state, so without clearing it a front
        // camera added by one test would still be there in the next.
        ShadowCamera.clearCameraInfo();
    }

    CustomCameraActivity open() {
        // setup() runs create, start and resume and makes the activity visible, so its views exist
        // when a test clicks.
        return Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
    }

    static Camera.Face face(int left, int top, int right, int bottom) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, right, bottom);
        return face;
    }

    static int icon(android.widget.ImageButton button) {
        // Gives the drawable resource the button was given, which is how the tests tell the white
        // shutter from the red one and flash on from flash off.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void consentIsAskedUntilAccepted() {
        // With consent not given, opening the camera screen must start the consent screen next.
        preferences.saveConfidentially(false);
        CustomCameraActivity camera = open();
        Intent consent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ConfidentiallyActivity.class.getName(), consent.getComponent().getClassName());

        // The consent screen is built from the intent the camera screen started and must load the
        // privacy page for the current language.
        ConfidentiallyActivity screen = Robolectric.buildActivity(ConfidentiallyActivity.class, consent).setup().get();
        assertEquals(LinksWithLanguage.getConfidentiallyUriString(), shadowOf(screen.webView).getLastLoadedUrl());
        screen.findViewById(R.id.button_accept).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(preferences.loadConfidentially());

        // Once consent is stored, a fresh camera screen starts nothing.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void facesGetBoxesAndALargeFaceOrSeveralTurnTheShutterRed() {
        CustomCameraActivity camera = open();
        assertTrue(camera.preView.getChildAt(0) instanceof CameraPreview);
        assertEquals(1, camera.container.getChildCount());

        // Face rects use the camera's -1000 to 1000 coordinates, so this face is 200 by 200, a
        // tenth of the frame's width: one face is tracked and the shutter stays white.
        camera.onFaceDetection(new Camera.Face[]{face(-100, -100, 100, 100)}, null);
        assertEquals(1, camera.facesPointArrays.length);
        assertEquals(R.drawable.capture_button_white, icon(camera.captureButton));

        // A face 1400 units wide, most of the frame, turns the shutter red.
        camera.onFaceDetection(new Camera.Face[]{face(-700, -100, 700, 100)}, null);
        assertEquals(R.drawable.capture_button_red, icon(camera.captureButton));

        // Two faces of only 100 by 100 each also turn it red, so the count alone is enough.
        camera.onFaceDetection(new Camera.Face[]{face(-100, -100, 0, 0), face(0, 0, 100, 100)}, null);
        assertEquals(2, camera.facesPointArrays.length);
        assertEquals(R.drawable.capture_button_red, icon(camera.captureButton));

        // An empty report clears the points and puts the shutter back to white.
        camera.onFaceDetection(new Camera.Face[0], null);
        assertEquals(0, camera.facesPointArrays.length);
        assertEquals(R.drawable.capture_button_white, icon(camera.captureButton));
    }

    @Test
    public void theShutterSavesAPhotoOnlyWhileAFaceIsSeen() {
        CustomCameraActivity camera = open();
        // Before detection reports, the shutter works (cameras without face detection).
        camera.captureButton.performClick();
        Intent tracker = shadowOf(camera).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        // The photo's path travels to the tracker as the urlToPic extra, and the file must exist
        // in the public Pictures directory.
        File photo = new File(tracker.getStringExtra("urlToPic"));
        assertTrue(photo.exists());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());

        // Once detection has reported no face, the shutter starts nothing and asks the user to
        // look for a face instead.
        camera.onFaceDetection(new Camera.Face[0], null);
        camera.captureButton.performClick();
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(camera.getString(R.string.face_search_text), ShadowToast.getTextOfLatestToast());

        camera.onFaceDetection(new Camera.Face[]{face(-100, -100, 100, 100)}, null);
        camera.captureButton.performClick();
        assertEquals(FaceTrackerActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashTogglesAndIsKeptAndAnyOtherStoredModeTurnsOff() {
        CustomCameraActivity camera = open();
        // Flash starts off; one click stores 1 and shows the on icon, which a fresh screen also
        // shows.
        assertEquals(R.drawable.ic_flash_off, icon(camera.flashButton));
        camera.flashButton.performClick();
        assertEquals(R.drawable.ic_flash_on, icon(camera.flashButton));
        assertEquals(1, preferences.loadFlash());
        assertEquals(R.drawable.ic_flash_on, icon(open().flashButton));
        camera.flashButton.performClick();
        assertEquals(0, preferences.loadFlash());

        // With -1 or 7 stored, which are neither off nor on, one click stores 0.
        for (int stored : new int[]{-1, 7}) {
            preferences.saveFlash(stored);
            open().flashButton.performClick();
            assertEquals(0, preferences.loadFlash());
        }
    }

    @Test
    public void switchingCamerasIsKeptAndPinchZooms() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Camera 0 is opened once to give it zoom support with 5 as the highest zoom step, then
        // released before the screen opens it.
        Camera probe = Camera.open(0);
        Camera.Parameters parameters = probe.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "5");
        probe.setParameters(parameters);
        probe.release();

        // With both cameras present the screen opens id 1, the front one, with flash hidden;
        // switching opens id 0, shows flash and stores 0, which the next screen reopens.
        CustomCameraActivity camera = open();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, camera.flashButton.getVisibility());
        camera.switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.flashButton.getVisibility());
        assertEquals(0, preferences.loadCameraId());

        camera = open();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Spreading the fingers from 100 to 300 pixels apart raises zoom above 0; closing them
        // from 300 back to 100 lowers it again.
        pinch(camera, 100, 300);
        assertTrue(camera.zoom > 0);
        int zoomed = camera.zoom;
        pinch(camera, 300, 100);
        assertTrue(camera.zoom < zoomed);
    }

    /** Two fingers on a horizontal line moving from one distance apart to another. */
    static void pinch(CustomCameraActivity camera, int fromSpan, int toSpan) {
        // All events share one down time; moves come 20 ms apart over steps 0 to 10, and the last
        // finger lifts at 240 ms.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            // The product comes before the division, so the integer span is exact at each step:
            // from 100 to 300, step 5 gives 100 + 200 * 5 / 10 = 200, putting the fingers at x 300
            // and 500.
            int span = fromSpan + (toSpan - fromSpan) * step / 10;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 400 - span / 2f;
            at[1].x = 400 + span / 2f;
            at[0].y = at[1].y = 400;
            // The first step reports the second finger going down, with pointer index 1 shifted
            // into the action's index bits; later steps are plain moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A one-pointer ACTION_DOWN comes first so the activity's touch handling sees a
                // gesture begin before the second finger joins.
                camera.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            camera.onTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Lifting pointer 1 ends the two-finger gesture, 40 ms after the last move.
        camera.onTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theGalleryPickOpensTheTracker() {
        CustomCameraActivity camera = open();
        camera.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // A real MediaStore entry is inserted so that the returned uri resolves to a path under
        // Pictures.
        Uri picked = camera.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(camera).receiveResult(pick.intent, CustomCameraActivity.RESULT_OK, new Intent().setData(picked));
        Intent tracker = shadowOf(camera).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertTrue(tracker.getStringExtra("urlToPic").contains("/Pictures/picked"));

        // A provider that answers no cursor gives no path.
        camera.galleryButton.performClick();
        pick = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(pick.intent, CustomCameraActivity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
        // The tracker still starts, only without a urlToPic value.
        assertNull(shadowOf(camera).getNextStartedActivity().getStringExtra("urlToPic"));
    }

    /** A camera that another app holds: Camera.open throws. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * Replaces Camera.open in the test that names this shadow, so every open throws, the one
         * on resume included.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void aHeldCameraLeavesTheScreenOpenWithoutAPreview() {
        // Pausing and resuming repeats the camera open; the screen must outlive both failures and
        // stay open.
        ActivityController<CustomCameraActivity> controller = Robolectric.buildActivity(CustomCameraActivity.class).setup();
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void onlyScreensStillOpenFollowTheDisplay() {
        // The first screen runs through its whole life and is destroyed; only the second, still
        // open, may react to the display change.
        Robolectric.buildActivity(CustomCameraActivity.class).setup().pause().stop().destroy();
        open();
        ShadowLog.clear();
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w480dp-h800dp");
        // Display change callbacks are posted to the main looper, so it is run until idle before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one changed message is allowed; a second would mean the destroyed screen still
        // follows the display.
        assertEquals(1, ShadowLog.getLogsForTag("CAMERA_LOG").stream().filter(log -> log.msg.endsWith(" changed.")).count());
    }

    @Test
    public void supportShowsTheFormAndOpensItsLinksOutside() {
        CustomCameraActivity camera = open();
        camera.supportButton.performClick();
        Intent support = shadowOf(camera).getNextStartedActivity();
        SupportFormActivity form = Robolectric.buildActivity(SupportFormActivity.class, support).setup().get();
        assertEquals(LinksWithLanguage.getSupportedUriString(), shadowOf(form.webView).getLastLoadedUrl());
        // Sized to the visible frame, which the soft keyboard shrinks.
        View content = ((android.view.ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        android.graphics.Rect frame = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(frame);
        // The keyboard workaround ran on layout, so the content child's height equals the visible
        // frame's height.
        assertEquals(frame.height(), content.getLayoutParams().height);

        // The form's WebViewClient returns true for the link, so the WebView does not load it, and
        // starts an ACTION_VIEW intent for it instead.
        assertTrue(shadowOf(form.webView).getWebViewClient().shouldOverrideUrlLoading(form.webView, "http://example.org/faq"));
        Intent outside = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/faq", outside.getDataString());

        form.backButton.performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void backEndsTheApp() {
        CustomCameraActivity camera = open();
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }
}
