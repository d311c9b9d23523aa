/*
 * Stand-in for the VK SDK's VKAccessToken: kept in the default SharedPreferences as a URL query
 * string, e.g. access_token=...&user_id=...&expires_in=86400&created=<millis>.
 */
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VKAccessToken {

    private static VKAccessToken current;

    public String accessToken;
    public String userId;
    public String secret;
    public String email;
    private long expiresIn; // seconds, 0 = never
    private long created; // milliseconds

    private VKAccessToken() {
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    public static VKAccessToken tokenFromParameters(Map<String, String> parameters) {
        if (parameters == null || TextUtils.isEmpty(parameters.get("access_token"))) {
            return null;
        }
        VKAccessToken token = new VKAccessToken();
        token.accessToken = parameters.get("access_token");
        token.userId = parameters.get("user_id");
        token.secret = parameters.get("secret");
        token.email = parameters.get("email");
        token.expiresIn = number(parameters.get("expires_in"), 0);
        token.created = number(parameters.get("created"), System.currentTimeMillis());
        return token;
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        for (String pair : stored.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                parameters.put(parts[0], Uri.decode(parts[1]));
            }
        }
        return tokenFromParameters(parameters);
    }

    /** Stores the token under the SDK's key (once VKSdk is initialized) and makes it current. */
    public void save() {
        String[] pairs = {"access_token", accessToken, "user_id", userId, "secret", secret,
                "email", email, "expires_in", String.valueOf(expiresIn), "created", String.valueOf(created)};
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                query.append(query.length() > 0 ? "&" : "")
                        .append(pairs[i]).append('=').append(Uri.encode(pairs[i + 1]));
            }
        }
        if (VKSdk.context != null) {
            PreferenceManager.getDefaultSharedPreferences(VKSdk.context).edit()
                    .putString(VKSdk.TOKEN_KEY, query.toString()).apply();
        }
        setCurrent(this);
    }

    boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() > created + expiresIn * 1000;
    }

    static void setCurrent(VKAccessToken token) {
        VKAccessToken old = current;
        current = token;
        if (old != token) {
            VKAccessTokenTracker.dispatch(old, token);
        }
    }

    private static long number(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
