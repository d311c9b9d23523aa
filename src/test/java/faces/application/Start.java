package faces.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the launcher entry of the manifest, the permission
 * request answered as a user who allows it, the app's own 2 s hand-over, and each screen that
 * opens printed. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = open(Class.forName(entry.activityInfo.name), launch);

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permissions asked: " + String.join(", ", request.requestedPermissions) + " - allowed");
            MainLauncherActivityTest.answer(screen, PackageManager.PERMISSION_GRANTED);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The permission request is the host's own start, with no component of the app.
            if (next.getComponent() != null) {
                screen = open(Class.forName(next.getComponent().getClassName()), next);
            }
        }
    }

    private Activity open(Class<?> screenClass, Intent intent) {
        System.out.println("Screen opened: " + screenClass.getSimpleName());
        return Robolectric.buildActivity(screenClass.asSubclass(Activity.class), intent).setup().get();
    }
}
