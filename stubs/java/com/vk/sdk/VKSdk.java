/*
 * Stand-in for the VK SDK's VKSdk: keeps the application context and the current token, asks the
 * VK app to sign in and reads its answer. No VK server is reached.
 */
package com.vk.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

import java.util.HashMap;
import java.util.Map;

public final class VKSdk {

    /** Request code of the login; 0x564B is "VK" in ASCII and fits in 16 bits. */
    public static final int VK_SDK_REQUEST_CODE = 0x564B;

    static final String TOKEN_KEY = "VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH";
    private static final String[] RESULT_KEYS = {"access_token", "user_id", "secret", "email", "expires_in"};

    static Context context;

    private VKSdk() {
    }

    public static void initialize(Context appContext) {
        Context application = appContext.getApplicationContext();
        context = application != null ? application : appContext;
        VKAccessToken.setCurrent(VKAccessToken.tokenFromSharedPreferences(context, TOKEN_KEY));
    }

    /** An expired token is dropped here, which the trackers hear as null. */
    public static boolean isLoggedIn() {
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null && token.isExpired()) {
            VKAccessToken.setCurrent(null);
            return false;
        }
        return token != null;
    }

    /** Without the VK app the request is answered at once as cancelled. */
    public static void login(Activity activity, String... scopes) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH");
        intent.setPackage("com.vkontakte.android");
        intent.putExtra("scope", TextUtils.join(",", scopes));
        try {
            activity.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            try {
                activity.createPendingResult(VK_SDK_REQUEST_CODE, new Intent(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                        .send(Activity.RESULT_CANCELED);
            } catch (PendingIntent.CanceledException ignored) {
                // nothing left to report to
            }
        }
    }

    /** A signed-in answer is saved as the current token before onResult gets it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        VKAccessToken token = null;
        if (resultCode == Activity.RESULT_OK && extras != null) {
            Map<String, String> parameters = new HashMap<>();
            for (String key : RESULT_KEYS) {
                if (extras.get(key) != null) {
                    parameters.put(key, String.valueOf(extras.get(key)));
                }
            }
            token = VKAccessToken.tokenFromParameters(parameters);
        }
        if (token != null) {
            token.save();
            callback.onResult(token);
        } else {
            callback.onError(new VKError("VK login cancelled or gave no token"));
        }
        return true;
    }
}
