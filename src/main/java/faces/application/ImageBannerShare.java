/*
 * Builds a shareable banner bitmap from a positive or negative background asset, a bold uppercase
 * verdict title and a multi-line text block beneath it. getImage does all the drawing on a mutable
 * copy and returns that copy; getBackgroundImage only loads an asset.
 */
package faces.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;

public class ImageBannerShare {
    Context context;
    Bitmap image;
    final int topFieldForText = 180;
    final int widthFieldForText = 500;
    final int titleTextSize = 24;
    String list;
    String qualityText;
    boolean quality;

    ImageBannerShare(Context context) {
        this.context = context;
    }

    protected Bitmap getImage(String list, boolean quality) {
        this.list = list;
        this.quality = quality;

        Bitmap bitmap;
        if (quality) {
            bitmap = getBackgroundImage("positive.jpg");
            qualityText = context.getString(R.string.quality_good_text);

        } else {
            bitmap = getBackgroundImage("negative.jpg");
            qualityText = context.getString(R.string.quality_bad_text);
        }

        // BitmapFactory decodes to an immutable bitmap, so a mutable ARGB_8888 copy is needed for
        // the Canvas to draw on.
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The title is centered on x = 250, half of widthFieldForText, with its baseline at y =
        // 180.
        canvas.drawText(qualityText.toUpperCase(), widthFieldForText/2, topFieldForText, paint);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(titleTextSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        // Newlines become <br> so line breaks survive HTML parsing; the text wraps at 500 - 168 =
        // 332 px.
        Spanned html = Html.fromHtml(list.replace("\n", "<br>"));
        StaticLayout staticLayout = new StaticLayout(html.subSequence(0, html.length()), textPaint, widthFieldForText - 168, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        // On an 800 px canvas with 200 px of text, textTop = (800 - 200 - 90 + 180) / 2 = 345, so
        // the text starts at (125, 369).
        int textTop = (canvas.getHeight() - staticLayout.getHeight() - 90 + 180) / 2;
        // save and restore keep the translate from shifting anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.translate(125, textTop + 24);
        staticLayout.draw(canvas);
        canvas.restore();

        return image;
    }

    /**
     * Decodes the named asset into a bitmap, or returns null when the asset cannot be opened or
     * read.
     */
    public Bitmap getBackgroundImage(String name) {
        AssetManager assets = context.getAssets();
        try {
            InputStream istr = assets.open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
