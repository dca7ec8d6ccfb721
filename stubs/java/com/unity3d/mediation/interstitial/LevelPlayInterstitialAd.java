// Stands in here for the LevelPlay ad SDK's interstitial ad and the network that serves it.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Loads once LevelPlay is initialised; a loaded ad shows once, and the user closes it straight
 * away (displayed, then closed).
 */
public class LevelPlayInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (!LevelPlay.isInitialized()) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_INITIALIZED, "LevelPlay is not initialized"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(info());
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The activity is ignored and nothing appears on screen: a ready ad posts displayed and then
     * closed on the main thread, while the SDK shows a full-screen ad in that activity until the
     * user closes it.
     */
    public void showAd(Activity activity) {
        if (!ready) {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_READY, "No ad is loaded"), info());
            });
            return;
        }
        ready = false;
        mainHandler.post(() -> {
            if (listener != null) listener.onAdDisplayed(info());
        });
        mainHandler.post(() -> {
            if (listener != null) listener.onAdClosed(info());
        });
    }

    private LevelPlayAdInfo info() {
        return new LevelPlayAdInfo(adUnitId, "INTERSTITIAL");
    }
}
