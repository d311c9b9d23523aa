/*
 * Stand-in for the Facebook SDK's ShareDialog: photos go only through the Facebook app
 * (com.facebook.katana), as an ACTION_SEND of the photo put in the media store.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static final String FACEBOOK_APP = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** True only for photo content, and only when the Facebook app is installed. */
    public static boolean canShow(Class<?> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null || contentType != SharePhotoContent.class) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the first photo to the Facebook app. */
    public void show(SharePhotoContent content) {
        if (content == null || content.getPhotos().isEmpty() || content.getPhotos().get(0) == null) {
            return;
        }
        Bitmap bitmap = content.getPhotos().get(0).getBitmap();
        String title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String url = bitmap == null ? null
                : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, null);
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_APP);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the Facebook app is gone or takes no photos: nothing is shared
        }
    }
}
