/*
 * Custom view that outlines face rectangles with red stroked boxes, rounded on Lollipop and later.
 * The stroke width and corner radius are converted from dp to pixels once, in the constructor.
 */
package faces.application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class FacesDetectView extends View {
    private int[][] faces;
    Paint paint;
    Context context;
    final int cornersRadiusDP = 5;
    final int weightLineDP = 1;
    float weightLine;
    float cornersRadius;
    int color = Color.RED;

    public FacesDetectView(Context context) {
        super(context);
        this.context = context;

        faces = new int[0][0];

        weightLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, weightLineDP, getResources().getDisplayMetrics());
        cornersRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornersRadiusDP, getResources().getDisplayMetrics());

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(weightLine);
    }


    /**
     * Only swaps the array; the change appears on the next frame because onDraw keeps requesting
     * redraws.
     */
    public void redraw(int[][] m) {
        faces = m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each row is read as left, top, right, bottom in pixels and needs at least four entries;
        // the initial empty array draws nothing.
        for (int[] xy : faces) {
            final RectF rect = new RectF(xy[0], xy[1], xy[2], xy[3]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(rect, cornersRadius, cornersRadius, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
        }
        postInvalidate();
    }
}
