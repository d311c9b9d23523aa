/*
 * Opens the result screen against a local Responder that answers the matching and lookup requests,
 * then checks what the good and bad buttons start and when the error toast appears. open() sets
 * both answers before the activity starts. With answerAtOnce false the Responder holds its answers
 * until release is counted down, so a test can act while a request is pending or change an answer
 * first.
 */
package faces.application;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceResultActivityTest {
    Responder responder;

    @After
    public void tearDown() {
        responder.stop();
    }

    FaceResultActivity open(String record, boolean answerAtOnce) throws Exception {
        responder = new Responder(answerAtOnce);
        // The match's persistedFaceId p1 is what the lookup request must carry as its id.
        responder.answers.put("/face/findsimilars", "[{\"persistedFaceId\":\"p1\",\"confidence\":0.9}]");
        responder.answers.put("/api_en.php", record);
        return Robolectric.buildActivity(FaceResultActivity.class, new Intent()
                .putExtra("urlToPic", "/missing.jpg").putExtra("JSON", "{\"faceId\":\"f1\"}")).setup().get();
    }

    @Test
    public void goodAndBadOpenTheirListsOnceTheMatchIsFound() throws Exception {
        FaceResultActivity activity = open("[{\"good\":[\"kind\"],\"bad\":[\"late\"]}]", false);
        activity.goodButton.performClick();
        // While the answers are held, good starts nothing and shows no toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        responder.release.countDown();
        Responder.await(() -> activity.avi.getVisibility() == View.GONE);
        // The match request sends the face id with list id 777, and the lookup then asks for p1.
        assertTrue(responder.requests.get(0).contains("\"faceId\":\"f1\",\"faceListId\":\"777\""));
        assertTrue(responder.requests.get(1).startsWith("/api_en.php?id=p1 "));

        activity.goodButton.performClick();
        Intent good = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedQualityActivity.class.getName(), good.getComponent().getClassName());
        // The list is passed on as the raw JSON array text, with quality true for good and false
        // for bad.
        assertEquals("[\"kind\"]", good.getStringExtra("jsonList"));
        assertTrue(good.getBooleanExtra("quality", false));

        activity.badButton.performClick();
        Intent bad = shadowOf(activity).getNextStartedActivity();
        assertEquals("[\"late\"]", bad.getStringExtra("jsonList"));
        assertFalse(bad.getBooleanExtra("quality", true));
    }

    @Test
    public void aMissingOrEmptyListShowsTheError() throws Exception {
        // An empty string where the list should be, and no bad key at all, gives the error on
        // arrival and again on each click.
        FaceResultActivity activity = open("[{\"good\":\"\"}]", true);
        Responder.await(() -> activity.avi.getVisibility() == View.GONE);
        String error = activity.getString(R.string.error_json_text);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        activity.goodButton.performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noMatchShowsTheError() throws Exception {
        FaceResultActivity activity = open("", false);
        // Changed before release, so the held match request gets an empty array, meaning no
        // similar face.
        responder.answers.put("/face/findsimilars", "[]");
        responder.release.countDown();
        Responder.await(() -> activity.avi.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.error_json_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheScreen() throws Exception {
        FaceResultActivity activity = open("[]", true);
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
