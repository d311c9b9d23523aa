/*
 * Stand-in for the VK SDK's VKAccessTokenTracker: once tracking, hears every change of the current
 * token (null included). Needs no context, so it may start before VKSdk.initialize.
 */
package com.vk.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VKAccessTokenTracker {

    private static final List<VKAccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        if (!TRACKERS.contains(this)) {
            TRACKERS.add(this);
        }
    }

    static void dispatch(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : TRACKERS) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
