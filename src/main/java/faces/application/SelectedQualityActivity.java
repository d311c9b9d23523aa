/*
 * Shows a good-or-bad verdict with a bulleted list taken from the launching intent, then lets the
 * user share a generated banner image to several social networks. onCreate reads the "jsonList"
 * and "quality" extras and builds the bulleted text into `list`. Every share path passes that text
 * and the flag to ImageBannerShare.getImage to render the bitmap. Facebook uses the ShareDialog
 * created in onCreate. Instagram, Twitter and the generic share save the bitmap to MediaStore and
 * send its content URI in an ACTION_SEND intent, while VK logs in first and finishes in
 * onActivityResult.
 */
package faces.application;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectedQualityActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView logoImage;
    TextView qualityText, qualityTextList;
    /**
     * Raw JSON array string from the "jsonList" extra; each element becomes one bullet line in
     * `list`.
     */
    String jsonList;
    /**
     * True selects the positive logo and good text, and is also passed to getImage so the shared
     * banner matches the verdict on screen.
     */
    boolean quality;
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    ImageButton shareButton, fbButton, vkButton, igButton, backButton;

    /**
     * Bulleted text, for example ["Kind","Calm"] gives "• Kind\n• Calm\n". It is assigned only
     * after the JSON parses, and every share method reads it as the banner text.
     */
    StringBuilder list;
    ImageBannerShare imageBannerShare;
    /**
     * Set only by sharePhoto, which keeps its last generic share intent here.
     */
    Intent intent;
    ImageBannerShare image;

    ImageButton twButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_quality);

        // Renders the banner bitmap that every share path sends; it is built with the application
        // context rather than this activity.
        imageBannerShare = new ImageBannerShare(getApplicationContext());

        logoImage = (ImageView) findViewById(R.id.logo_view);
        qualityText = (TextView) findViewById(R.id.text_quality);
        qualityTextList = (TextView) findViewById(R.id.list_quality_view);

        fbButton = (ImageButton) findViewById(R.id.button_fb);
        fbButton.setOnClickListener(this);

        vkButton = (ImageButton) findViewById(R.id.button_vk);
        vkButton.setOnClickListener(this);

        twButton = (ImageButton) findViewById(R.id.button_tw);
        twButton.setOnClickListener(this);

        igButton = (ImageButton) findViewById(R.id.button_ig);
        igButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        shareButton = (ImageButton) findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);

        // This local shadows the field `intent`, so reading extras here leaves the field
        // untouched.
        Intent intent = getIntent();
        // The launching intent must carry extras. "jsonList" should be a JSON array string, and
        // getBoolean yields false when "quality" is absent.
        jsonList = intent.getExtras().getString("jsonList");
        quality = intent.getExtras().getBoolean("quality");

        if (quality) {
            logoImage.setImageResource(R.drawable.positive_logo);
            qualityText.setText(R.string.quality_good_text);
        } else {
            logoImage.setImageResource(R.drawable.negative_logo);
            qualityText.setText(R.string.quality_bad_text);
        }
        // If the array fails to parse, the stack trace is printed and `list` stays unassigned,
        // because the StringBuilder is created only after the JSONArray constructor succeeds.
        try {
            JSONArray array = new JSONArray(jsonList);
            list = new StringBuilder();

            for (int i = 0; i < array.length(); i++) {
                // Each element's toString is prefixed with a bullet and a space and ended with a
                // newline, so the text ends with a trailing newline.
                list.append("\u2022 ").append(array.get(i).toString()).append("\n");
            }
            qualityTextList.setText(list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ShareDialog is bound to this activity and must exist before the Facebook button is
        // pressed.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.button_fb:
                sharePhotoToFacebook();
                break;

            case R.id.button_tw:
                sharePhotoToTwitter();
                break;

            case R.id.button_vk:
                sharePhotoToVkontakte();
                break;

            case R.id.button_ig:
                sharePhotoToInstagram();
                break;
            case R.id.button_back:
                onBackPressed();
                break;

            case R.id.button_share:
                sharePhoto();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "faces.application", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the banner and wraps it as a SharePhoto. The dialog opens only when
     * ShareDialog.canShow reports that photo content can be shown; otherwise the click has no
     * visible effect.
     */
    private void sharePhotoToFacebook() {
            Bitmap image = imageBannerShare.getImage(list.toString(), quality);

        SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareDialog.show(content);
            }
    }

    /**
     * Each call inserts a new image into the gallery titled with the app name. It then looks for
     * an Instagram activity that accepts the share, and shows a long message instead when none is
     * found.
     */
    private void sharePhotoToInstagram() {
        Bitmap image = imageBannerShare.getImage(list.toString(), quality);


        Uri path = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, getString(R.string.app_name), null));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        // Restricting the intent to this package makes the query return activities only when that
        // app is installed, so an empty list means it is absent.
        shareIntent.setPackage("com.instagram.android");
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for(ResolveInfo resolveInfo: resInfoList){
            // Targets the first matching activity explicitly, so startActivity skips any chooser.
            if(resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")){
                shareIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if(resolved){
            startActivity(shareIntent);
        }else{
            MassageView.show(getApplicationContext(),getString(R.string.instagram_not_instal),Toast.LENGTH_LONG);
        }
    }

    /**
     * Unlike the Instagram path, no package is set, so the query returns every JPEG share target.
     * The first activity whose class name contains "twitter" is chosen, and a message is shown
     * when none matches.
     */
    private void sharePhotoToTwitter() {
        Bitmap image = imageBannerShare.getImage(list.toString(), quality);
        Uri path = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, getString(R.string.app_name), null));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.setType("image/jpeg");
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for(ResolveInfo resolveInfo: resInfoList){
            if(resolveInfo.activityInfo.name.contains("twitter")){
                shareIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if(resolved){
            startActivity(shareIntent);
        }else{
           MassageView.show(getApplicationContext(),getText(R.string.twitter_not_instal),Toast.LENGTH_LONG);
        }
    }
    /**
     * Sends the saved banner to any app through the system chooser titled with the app name;
     * FLAG_ACTIVITY_NEW_TASK starts the target in a new task.
     */
    private void sharePhoto(){
        Bitmap image = imageBannerShare.getImage(list.toString(), quality);
        Uri path = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, getString(R.string.app_name), null));
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }
    /**
     * When not logged in, this starts the VK login with the friends, wall and photos scopes, and
     * the dialog opens later from onActivityResult. When already logged in, the dialog opens at
     * once.
     */
    private void sharePhotoToVkontakte() {
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(this, "friends","wall" , "photos");
        }else {
            showVkSharedDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when it consumed the result, so only results it does
        // not handle reach the superclass.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // When no token is stored under this preferences key, a token is rebuilt from the
                // login result's fields and saved. The share dialog opens in both cases.
                if (VKAccessToken.tokenFromSharedPreferences(getApplicationContext(), "VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH") == null) {
                    Map<String, String> parameters = new HashMap<>();

                    parameters.put("access_token", res.accessToken);
                    parameters.put("user_id", res.userId);
                    parameters.put("secret", res.secret);
                    parameters.put("email", res.email);

                    VKAccessToken.tokenFromParameters(parameters).save();
                }
                showVkSharedDialog();
            }

            @Override
            public void onError(VKError error) {
                // A login error shows a short message and logs the error; no dialog is opened.
                MassageView.show(SelectedQualityActivity.this.getApplicationContext(),getString(R.string.vk_share_raport_error),Toast.LENGTH_SHORT);

                Log.d("VK LOG","onError " + error.toString());
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Renders the banner, attaches it as a single PNG upload, and shows the VK share dialog
     * through the fragment manager under the tag "VK_SHARE_DIALOG". Completion, cancellation and
     * failure each report a short message through MassageView.
     */
    public void showVkSharedDialog() {
        Bitmap image = imageBannerShare.getImage(list.toString(), quality);
        VKUploadImage uploadedImage = new VKUploadImage(image, VKImageParameters.pngImage());
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        builder.setAttachmentImages(new VKUploadImage[]{
                uploadedImage
        });
        builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            public void onVkShareComplete(int post) {
                MassageView.show(SelectedQualityActivity.this.getApplicationContext(),getText(R.string.vk_share_raport_sucessfully),Toast.LENGTH_SHORT);
            }
            public void onVkShareCancel() {
                MassageView.show(SelectedQualityActivity.this.getApplicationContext(),getString(R.string.vk_share_raport_cancelled),Toast.LENGTH_SHORT);

            }
            public void onVkShareError(VKError error) {
                MassageView.show(SelectedQualityActivity.this.getApplicationContext(),getText(R.string.vk_share_raport_failed),Toast.LENGTH_SHORT);
                Log.d("LOG", error.errorMessage);
            }
        });
        builder.show(getFragmentManager(), "VK_SHARE_DIALOG");
    }
}
