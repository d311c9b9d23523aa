/*
 * Shows a captured or picked photo and looks up similar faces in the background. onCreate reads
 * the image path and a JSON extra, takes faceId from it, and starts TaskFindSimilar, which reports
 * back through returnResultMyTask. Until that call the good and bad buttons are dimmed and taps on
 * them do nothing. Afterwards they open SelectedQualityActivity with the matching list, or show an
 * error when the list is missing or empty.
 */
package faces.application;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceResultActivity extends BaseFacesActivity implements View.OnClickListener, ReturnResultInterface{

    String faceId;

    AVLoadingIndicatorView avi;

    ImageButton badButton;
    ImageButton goodButton;
    ImageButton backButton;

    ImageView myPhotoView;

    PhotoViewShow picShow;

    /**
     * Turns true once the background task has reported, which lets empty-list taps show the error
     * message.
     */
    boolean returnsData = false;

    /**
     * JSON text of the "good" and "bad" values from the first element of the task's result array.
     */
    String badJSON;
    String goodJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_result);
        Intent intent = getIntent();
        String imagePath = intent.getExtras().getString("urlToPic");
        String faceJson = intent.getExtras().getString("JSON");

        try {
            JSONObject jsonObj = new JSONObject(faceJson);
            // If the extra is missing, fails to parse or has no faceId, faceId stays null and the
            // search still starts with it.
            faceId = jsonObj.getString("faceId");
        } catch (Exception e) {
            Log.d("ERROR JSON RESULT", e.toString());
        }

        TaskFindSimilar autoFind = new TaskFindSimilar(this, faceId);
        autoFind.execute();

        goodButton = (ImageButton) findViewById(R.id.button_good);
        goodButton.setOnClickListener(this);

        badButton = (ImageButton) findViewById(R.id.button_bad);
        badButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        myPhotoView = (ImageView) findViewById(R.id.photo_view);

        picShow = new PhotoViewShow(this.getApplicationContext(), imagePath);
        picShow.showPic(myPhotoView);
        // Half alpha marks the buttons as waiting until returnResultMyTask restores full alpha.
        goodButton.setAlpha(0.5f);
        badButton.setAlpha(0.5f);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setIndicator("BallScaleRippleMultipleIndicator");
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_good:
                // "quality" tells SelectedQualityActivity which list it got: true for good, false
                // for bad.
                if (goodJSON != null && !goodJSON.equals("")) {

                    Intent intent = new Intent(FaceResultActivity.this, SelectedQualityActivity.class);
                    intent.putExtra("jsonList", goodJSON);
                    intent.putExtra("quality", true);
                    startActivity(intent);
                    break;
                }

                // Before results arrive the tap is silently ignored.
                if (returnsData) {

                    showErrorMassage();
                }
                break;

            case R.id.button_bad:
                if (badJSON != null && !badJSON.equals("")) {

                    Intent intent = new Intent(FaceResultActivity.this, SelectedQualityActivity.class);
                    intent.putExtra("jsonList", badJSON);
                    intent.putExtra("quality", false);
                    startActivity(intent);
                    break;
                }

                if (returnsData) {

                    showErrorMassage();
                }
                break;

            case R.id.button_back:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void returnResultMyTask(String jsonArray) {

        avi.hide();
        returnsData = true;
        goodButton.setAlpha(1f);
        badButton.setAlpha(1f);
        try {
            JSONArray array = new JSONArray(jsonArray);
            goodJSON = array.getJSONObject(0).get("good").toString();
            badJSON = array.getJSONObject(0).get("bad").toString();

        } catch (Exception e) {
            // A null result, when the search failed or found no match, shows the error too.
            e.printStackTrace();
            showErrorMassage();
        }
    }

    void showErrorMassage() {

        MassageView.show(getApplicationContext(), getString(R.string.error_json_text), Toast.LENGTH_LONG);
    }
}
