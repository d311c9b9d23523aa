/*
 * Shows a photo, runs face detection on it and lays a tappable button box over each detected face,
 * so the user can pick one face and open FaceResultActivity with that face's JSON. onCreate starts
 * TaskFaceId and shows the photo under a loading indicator. returnResultMyTask keeps the JSON
 * string and calls showDetectFace, which parses it, maps each face rectangle from photo pixels to
 * screen pixels and adds one red-bordered button per face. onClick keeps at most one box selected
 * (green border), keeps selItem and faceString in step, and makes the OK button fully opaque only
 * while a face is selected.
 */
package faces.application;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceTrackerActivity extends BaseFacesActivity implements View.OnClickListener, ReturnResultInterface {
    RelativeLayout container;
    ImageView myPhotoView;
    ImageButton backButton;
    ImageButton okButton;
    PhotoViewShow picShow;
    String jsonReturnString;
    /**
     * The chosen face button, or null; OK opens the result screen only while this is set.
     */
    View selItem;
    ArrayList<View> items;
    ArrayList<String> faceStringArray;
    String urlToPic;
    /**
     * JSON of the selected face, taken from faceStringArray at the index of the tapped button.
     */
    String faceString;
    AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_tracker);

        Bundle extras = getIntent().getExtras();
        // The extras must be present; urlToPic is both the detection input and the photo shown.
        urlToPic = extras.getString("urlToPic");

        new TaskFaceId(this, urlToPic).execute();

        container = (RelativeLayout) findViewById(R.id.container_layout);
        myPhotoView = (ImageView) findViewById(R.id.photo_view);
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        okButton = (ImageButton) findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        // A half-transparent OK button means nothing is selected; onClick restores full opacity
        // once a face is picked.
        okButton.setAlpha(0.5f);
        items = new ArrayList<>();
        faceStringArray = new ArrayList<>();
        picShow = new PhotoViewShow(getApplicationContext(), urlToPic);
        picShow.showPic(myPhotoView);

        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setIndicator("BallScaleRippleMultipleIndicator");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_ok:
                // With no selection, this case falls through to default and on into the selection
                // logic below, where the OK button matches no box, so every box is turned red.
                if (selItem != null) {
                    Intent intent = new Intent(this, FaceResultActivity.class);
                    intent.putExtra("urlToPic", urlToPic);
                    intent.putExtra("JSON", faceString);
                    startActivity(intent);
                    return;
                }
            default:
                break;
        }

        // Tapping the selected box again deselects it; tapping another box makes it the only green
        // one and repaints all others red.
        if (v.equals(selItem)) {
            selItem = null;
            v.setBackgroundResource(R.drawable.border_red);
        } else {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (v.equals(items.get(i))) {
                        selItem = items.get(i);
                        faceString = faceStringArray.get(i);
                        v.setBackgroundResource(R.drawable.border_green);
                    } else {
                        items.get(i).setBackgroundResource(R.drawable.border_red);
                    }
                }
            }
        }

        if (selItem != null) {
            okButton.setAlpha(1f);
        } else {
            okButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void returnResultMyTask(String arg) {
        // Hides the spinner and keeps the raw JSON so later re-layouts can rebuild the boxes
        // without a new request.
        avi.hide();
        jsonReturnString = arg;
        showDetectFace();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The boxes are rebuilt so they are placed against the new screen size.
        showDetectFace();
    }

    void showDetectFace() {
        // Old boxes are removed first, so each call draws the overlay from scratch.
        container.removeAllViews();
        items.clear();

        // Nothing is drawn until a non-empty result has arrived.
        if (jsonReturnString != null && !jsonReturnString.isEmpty()) {
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            int photoWidth = picShow.getBitmap().getWidth();
            int photoHeight = picShow.getBitmap().getHeight();

            float scaleW = photoWidth / (float) screenWidth;
            float scaleH = photoHeight / (float) screenHeight;
            // The scale follows the height in landscape and the width in portrait; for example, a
            // 2000x1500 photo on a 1000x1600 portrait screen gives scaleTotal 2.0, a 1000x750
            // image and offsets of 0 and (1600 - 750) / 2 = 425.
            float scaleTotal = (screenWidth >= screenHeight) ? scaleH : scaleW;

            // offsets of the scaled photo centered on the screen
            int translateTotalLeftX = (int) (screenWidth - (photoWidth / scaleTotal)) / 2;
            int translateTotalTopY = (int) (screenHeight - (photoHeight / scaleTotal)) / 2;

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonReturnString);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must carry a faceRectangle object with top, left, width and
                        // height in photo pixels; a missing key throws and lands in the catch.
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        faceStringArray.add(jsonArray.get(i).toString());
                        JSONObject jsonObjectFaceRectangle = new JSONObject(jsonObject.getString("faceRectangle"));
                        int top = jsonObjectFaceRectangle.getInt("top");
                        int left = jsonObjectFaceRectangle.getInt("left");
                        int width = jsonObjectFaceRectangle.getInt("width");
                        int height = jsonObjectFaceRectangle.getInt("height");

                        int widthScaled = (int) (width / scaleTotal);
                        int heightScaled = (int) (height / scaleTotal);

                        // Each box is padded on every side by 5% of its scaled size; in the
                        // example above, a 200x200 face at (400, 300) becomes a 110x110 button
                        // with margins of 195 and 570.
                        int wFixed = (int) (widthScaled * 0.05);
                        int hFixed = (int) (heightScaled * 0.05);

                        Button b = new Button(getApplicationContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthScaled + wFixed * 2, heightScaled + hFixed * 2);
                        layoutParams.setMargins((int) (left / scaleTotal) - wFixed + translateTotalLeftX, (int) (top / scaleTotal) - hFixed + translateTotalTopY, 0, 0);

                        b.setLayoutParams(layoutParams);
                        container.addView(b);
                        items.add(b);
                        b.setBackgroundResource(R.drawable.border_red);
                        b.setOnClickListener(this);
                    }
                    // A lone face is selected at once through the normal click path, which also
                    // enables OK.
                    if (items.size() == 1) {
                        onClick(items.get(0));
                    }
                } else {
                    //на фото не удалось определить ни одного лица
                    MassageView.show(getApplicationContext(), getString(R.string.face_no_detect_text).toUpperCase(), Toast.LENGTH_LONG);
                }
            } catch (Exception ignored) {
                // Any parse or key error shows a JSON error toast, and buttons added before the
                // failure stay on screen.
                MassageView.show(getApplicationContext(), getString(R.string.error_json_text), Toast.LENGTH_LONG);
            }
        }
    }
}
