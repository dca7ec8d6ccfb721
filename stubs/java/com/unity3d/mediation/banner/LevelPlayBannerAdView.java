// Stands in here for the LevelPlay ad SDK's banner view and the network that fills it.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

/**
 * A plain view: a load fills it once LevelPlay is initialised, taking the configured ad size.
 * It never refreshes, so pausing and resuming auto refresh have nothing to stop.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed || listener == null) return;
            if (!LevelPlay.isInitialized()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.NOT_INITIALIZED, "LevelPlay is not initialized"));
                return;
            }
            // No network is asked and no ad view is added: the stub only reserves the ad size's
            // height in pixels (50 dp at density 2 gives 100) and then reports a load, while the
            // SDK fills the view with a served banner.
            float density = getResources().getDisplayMetrics().density;
            setMinimumHeight(Math.round(config.adSize.getHeight() * density));
            listener.onAdLoaded(new LevelPlayAdInfo(adUnitId, "BANNER"));
        });
    }

    public void pauseAutoRefresh() {
    }

    public void resumeAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public static class Config {
        private final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) {
            this.adSize = adSize;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(adSize);
            }
        }
    }
}
