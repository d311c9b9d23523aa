/*
 * Stand-in for the AVLoadingIndicatorView library's view: keeps the indicator name and draws a
 * plain turning arc while shown; hide() makes it GONE.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a gray 270-degree arc turning 8 degrees per frame while shown; setIndicator only stores
 * the name, unlike the library, which draws that indicator.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String indicatorName;
    private float startAngle;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        startAngle = (startAngle + 8) % 360;
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
