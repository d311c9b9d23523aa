/*
 * Runs the face picker on a real 320 by 240 JPEG, with a Responder that answers face detection at
 * once. It checks the boxes drawn, how the OK button follows the selection, and the toasts for no
 * face and for an error answer. open() waits until the loading indicator is gone, which marks the
 * answer as handled.
 */
package faces.application;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackerActivityTest {
    /**
     * Face rectangles as the detection service returns them, in the photo's own pixels.
     */
    static final String FACE_1 = "{\"faceId\":\"f1\",\"faceRectangle\":{\"top\":50,\"left\":100,\"width\":40,\"height\":60}}";
    static final String FACE_2 = "{\"faceId\":\"f2\",\"faceRectangle\":{\"top\":10,\"left\":10,\"width\":20,\"height\":20}}";

    Responder responder;
    String photo;

    @Before
    public void setUp() throws Exception {
        responder = new Responder(true);
        // As wide as the screen (320 px), so the photo is shown at its own size, 115 px from the top.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // ImageIO writes the file on the test JVM, so the activity decodes a real JPEG of known
        // size.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
        photo = file.getAbsolutePath();
    }

    @After
    public void tearDown() {
        responder.stop();
    }

    FaceTrackerActivity open(String answer) throws Exception {
        responder.answers.put("/face/detect", answer);
        FaceTrackerActivity activity = Robolectric.buildActivity(FaceTrackerActivity.class,
                new Intent().putExtra("urlToPic", photo)).setup().get();
        Responder.await(() -> activity.avi.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void oneFaceIsChosenAtOnceAndOkOpensTheResult() throws Exception {
        FaceTrackerActivity activity = open("[" + FACE_1 + "]");

        // Detection is asked to return face ids, which OK later passes on.
        assertTrue(responder.requests.get(0).startsWith("/face/detect?returnFaceId=true "));
        assertEquals(1, activity.container.getChildCount());
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) activity.container.getChildAt(0).getLayoutParams();
        // Each box is the face rectangle grown by a tenth, half on each side: 40 wide gives 44
        // with left 100 - 2 = 98, and 60 high gives 66 with top 50 - 3, then shifted down by 115.
        assertEquals(98, box.leftMargin);
        assertEquals(50 - 3 + 115, box.topMargin);
        assertEquals(44, box.width);
        assertEquals(66, box.height);
        // A single face is chosen at once, so OK is fully opaque.
        assertEquals(1f, activity.okButton.getAlpha(), 0f);

        activity.okButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getStringExtra("urlToPic"));
        // The result screen gets the same photo path and the chosen face's JSON.
        assertEquals("f1", new JSONObject(next.getStringExtra("JSON")).getString("faceId"));
    }

    @Test
    public void severalFacesWaitForTheUsersChoice() throws Exception {
        FaceTrackerActivity activity = open("[" + FACE_1 + "," + FACE_2 + "]");
        assertEquals(2, activity.container.getChildCount());
        // Half opacity marks OK as unusable: a click starts nothing until a box is chosen.
        assertEquals(0.5f, activity.okButton.getAlpha(), 0f);
        activity.okButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        View second = activity.container.getChildAt(1);
        second.performClick();
        assertEquals(1f, activity.okButton.getAlpha(), 0f);
        // Clicking a chosen box again unchooses it.
        second.performClick();
        assertEquals(0.5f, activity.okButton.getAlpha(), 0f);

        second.performClick();
        activity.okButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("f2", new JSONObject(next.getStringExtra("JSON")).getString("faceId"));
    }

    @Test
    public void noFaceAndABadAnswerAreToldApart() throws Exception {
        FaceTrackerActivity activity = open("[]");
        assertEquals(0, activity.container.getChildCount());
        // An empty array means no face and shows the no-face text in upper case.
        assertEquals(activity.getString(R.string.face_no_detect_text).toUpperCase(), ShadowToast.getTextOfLatestToast());

        // An error object in place of an array shows the JSON error text instead; this second open
        // reuses the responder with its answer replaced.
        open("{\"error\":{\"code\":\"Unspecified\"}}");
        assertEquals(activity.getString(R.string.error_json_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheScreen() throws Exception {
        FaceTrackerActivity activity = open("[]");
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
