/*
 * Reads and writes three app settings in the private FacesPreferences shared-preferences file: a
 * confidentiality flag, the chosen camera id and a flash mode. Saves use apply, which commits
 * asynchronously.
 */
package faces.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera.CameraInfo;

public class Preferences {
    private String name = "FacesPreferences";
    private SharedPreferences pref;
    private Context context;
    private final String CONFIDENTIALLY = "CONFIDENTIALLY4";
    /**
     * The camera id is stored under the key ORIENTATION; renaming the key would lose saved values.
     */
    private final String CAMERA_ID = "ORIENTATION";
    private final String FLASH = "FLASH";

    Preferences(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveConfidentially(boolean confidentially) {
        Editor edit = pref.edit();
        edit.putBoolean(CONFIDENTIALLY, confidentially);
        edit.apply();
    }

    public boolean loadConfidentially() {
        // Defaults to false until saveConfidentially stores a value.
        return pref.getBoolean(CONFIDENTIALLY, false);
    }

    public void saveCameraId(int cameraId) {
        Editor edit = pref.edit();
        edit.putInt(CAMERA_ID, cameraId);
        edit.apply();
    }

    public int loadCameraId(int v) {
        return pref.getInt(CAMERA_ID, v);
    }

    public int loadCameraId() {
        // Defaults to the back-facing camera when none was saved.
        return loadCameraId(CameraInfo.CAMERA_FACING_BACK);
    }

    public void saveFlash(int flash) {
        Editor edit = pref.edit();
        edit.putInt(FLASH, flash);
        edit.apply();
    }

    public int loadFlash(int v) {
        return pref.getInt(FLASH, v);
    }

    public int loadFlash() {
        // Flash defaults to 0 when nothing was saved.
        return loadFlash(0);
    }
}
