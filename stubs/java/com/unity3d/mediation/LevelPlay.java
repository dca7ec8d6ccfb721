// Stands in here for the LevelPlay ad SDK and its ad network, which cannot be reached from this machine.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialisation succeeds for any non-empty app key; ads load only once it has. Every answer
 * arrives on the main thread, after the call returns.
 */
public class LevelPlay {

    public enum AdFormat {
        BANNER, INTERSTITIAL
    }

    private static volatile boolean initialized;

    public static void init(Context context, LevelPlayInitRequest initRequest, LevelPlayInitListener initListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appKey = initRequest.getAppKey();
            if (appKey == null || appKey.isEmpty()) {
                initListener.onInitFailed(new LevelPlayInitError(LevelPlayInitError.INVALID_APP_KEY, "Missing app key"));
                return;
            }
            initialized = true;
            initListener.onInitSuccess(new LevelPlayConfiguration(appKey));
        });
    }

    /** The stand-in's own check, for its ad objects: has an init succeeded in this process. */
    public static boolean isInitialized() {
        return initialized;
    }
}
