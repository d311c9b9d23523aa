/*
 * Application-wide start-up: shows a centered toast when no network is connected, initializes the
 * Facebook and VK SDKs, and watches the VK access token so that losing it sends the user back to
 * SelectedQualityActivity. hasConnection is a static helper that takes any Context.
 */
package faces.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

public class FacesApplication extends Application {


    /**
     * When the VK token becomes null, SelectedQualityActivity is started; NEW_TASK is required
     * because the start comes from the application context rather than an activity, and CLEAR_TOP
     * drops any activities above an existing instance.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                Intent startIntent = new Intent(getApplicationContext(), SelectedQualityActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        if (!hasConnection(getApplicationContext())) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.internet_invalid).toUpperCase(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize(getApplicationContext());
    }

    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports connected, and
     * false if none does.
     */
    static public boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }
}
