package faces.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads the image file at path once. getBitmap keeps the file's own pixel size, which the face
 * service's rectangles refer to.
 */
public class PhotoViewShow {
    private Bitmap bitmap;

    PhotoViewShow(Context context, String path) {
        bitmap = BitmapFactory.decodeFile(path);
    }

    void showPic(ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
