/*
 * Shows toasts centered on screen rather than at the default position; the CharSequence overload
 * converts its text to String and delegates.
 */
package faces.application;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MassageView {
    static void show(Context context, String text, int time) {
        Toast toast = Toast.makeText(context, text, time);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    static void show(Context context, CharSequence text, int time) {
        show(context, text.toString(), time);
    }
}
