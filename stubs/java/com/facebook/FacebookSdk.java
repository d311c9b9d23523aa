/*
 * Stand-in for the Facebook SDK's FacebookSdk: only keeps the context given to sdkInitialize, which
 * ShareDialog uses to look for the Facebook app.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
