package faces.application;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window adjustResize does not act, so the soft keyboard would cover the form.
 * On each layout the content's child is sized to the visible display frame instead.
 */
public class AndroidBug5497Workaround {
    private View child;
    private int usableHeightPrevious;

    static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        int usableHeight = frame.bottom - frame.top;
        if (usableHeight != usableHeightPrevious) {
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
