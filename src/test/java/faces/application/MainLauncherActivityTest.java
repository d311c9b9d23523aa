/*
 * Checks the launch screen's permission flow. It asks only for the camera and storage permissions
 * not yet held and leaves when one is denied. Once all are granted it opens the camera screen two
 * seconds later, only once and only while it is in front. Tests answer requests through answer()
 * and read started screens through nextScreen().
 */
package faces.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLauncherActivityTest {

    /** The next screen the app opened, past the host's own permission dialog. */
    static Intent nextScreen(MainLauncherActivity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // An intent without a component is taken as the dialog's, and the one after it is
        // returned.
        return next != null && next.getComponent() == null ? shadowOf(launcher).getNextStartedActivity() : next;
    }

    /** Answers the screen's last permission request, as the user would, for every permission. */
    static void answer(Activity launcher, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // A grant is mirrored in the shadow application so that later permission checks agree with
        // the answer; a denial leaves the grants as they were.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The request's own code is sent back, so the screen matches the answer to its request.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void opensTheCameraOnceTwoSecondsAfterThePermissionsAreAllowed() {
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        MainLauncherActivity launcher = controller.get();
        // On a fresh run both permissions are missing, so both are asked for in one request.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        // The permission dialog covers the launcher; the answer arrives just before it resumes.
        controller.pause();
        answer(launcher, PackageManager.PERMISSION_GRANTED);
        controller.resume();

        // At 1900 ms nothing has opened; 100 ms more reaches two seconds and the camera screen
        // opens, and nothing opens after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextScreen(launcher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(CustomCameraActivity.class.getName(), nextScreen(launcher).getComponent().getClassName());
        assertNull(nextScreen(launcher));
    }

    @Test
    public void leavingDuringTheDelayOpensNoCameraUntilTheLauncherIsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainLauncherActivity> controller = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        // The permissions are already held, so the delay starts at launch; a launcher left before
        // it ends opens no camera even after 3 s.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextScreen(controller.get()));

        // Once the launcher is back in front, the camera screen opens within two seconds.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CustomCameraActivity.class.getName(), nextScreen(controller.get()).getComponent().getClassName());
    }

    @Test
    public void asksOnlyForWhatIsMissingAndLeavesOnADenial() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        // Camera is already granted, so only storage is asked for.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        answer(launcher, PackageManager.PERMISSION_DENIED);

        // A denial finishes the launcher at once, and no camera opens later.
        assertTrue(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextScreen(launcher));
    }

    @Test
    public void theAppTellsWhenItIsOffline() {
        FacesApplication application = (FacesApplication) RuntimeEnvironment.getApplication();
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        networks.setActiveNetworkInfo(null);
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // onCreate runs again after every network is cleared, so its connection check finds none
        // and shows the offline text in upper case.
        application.onCreate();
        assertEquals(application.getString(R.string.internet_invalid).toUpperCase(), ShadowToast.getTextOfLatestToast());
    }
}
