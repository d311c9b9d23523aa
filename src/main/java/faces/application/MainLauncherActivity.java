/*
 * Splash launcher that makes sure camera and storage permissions are granted, then opens
 * CustomCameraActivity after a two-second delay. setPermissions requests whatever is missing and
 * clears permissionsGranted. onRequestPermissionsResult and onResume both go through openApp,
 * which schedules the start only while the flag is true, and onPause cancels a pending start.
 */
package faces.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class MainLauncherActivity extends BaseFacesActivity {
    private int startDelay = 2000;
    Intent intent;
    private final int PERMISSION_REQUEST_CODE = 990;
    /**
     * Stays true below Android M, where permissions are granted at install time, and whenever
     * nothing is missing.
     */
    private boolean permissionsGranted = true;
    private final Handler handler = new Handler();
    private final Runnable openCamera = new Runnable() {
        @Override
        public void run() {
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_launcher);
        setPermissions();
        // The intent is built in onCreate, before onResume can schedule openCamera, so the
        // runnable never sees it null.
        intent = new Intent(getApplicationContext(), CustomCameraActivity.class);
    }

    void setPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = 0;
            ArrayList<String> permissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // All missing permissions are requested in a single dialog; the loop copies the list
            // into the array that requestPermissions takes.
            if (permissions.size() > 0) {
                permissionsGranted = false;
                String[] arrayPermission = new String[permissions.size()];
                while (i < arrayPermission.length) {
                    arrayPermission[i] = permissions.get(i);
                    i++;
                }
                requestPermissions(arrayPermission, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, as when the request is interrupted, changes nothing and leaves the flag
        // false.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                // A single denial leaves the launcher through onBackPressed without opening the
                // camera.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    onBackPressed();
                    return;
                }
            }
            permissionsGranted = true;
            openApp();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A launcher left during the delay opens no camera; onResume schedules it again.
        handler.removeCallbacks(openCamera);
    }

    /**
     * Opens CustomCameraActivity after startDelay ms (2 s), only once permissions are in place. The
     * permission result and the resume that follows it both get here, so only one start waits.
     */
    private void openApp() {
        if (permissionsGranted) {
            handler.removeCallbacks(openCamera);
            handler.postDelayed(openCamera, startDelay);
        }
    }
}
