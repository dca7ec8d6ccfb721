package com.nt.santacall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

/**
 * Short loading screen shown once the intro ends. It then routes as splash does for a returning
 * user: unpurchased users go to DummyActivity (which opens the paywall), purchased users go
 * straight to SantaHomeActivity. finish() keeps Back from returning here.
 */
public class SantaLoading extends BaseActivity {
    private static final String TAG = "SantaLoadingTAG";
    private static final long LOADING_DELAY_MS = 2000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable moveNext = this::moveToNextScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_santa_loading);
        handler.postDelayed(moveNext, LOADING_DELAY_MS);
    }

    private void moveToNextScreen() {
        Intent intent;
        if (!IronSourceAds.isPurchased(this)) {
            intent = new Intent(this, DummyActivity.class);
        } else {
            intent = new Intent(this, SantaHomeActivity.class);
        }
        Log.d(TAG, "moveToNextScreen:<---Next Screen--->" + intent.getComponent());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving with Back during the delay must not open the next screen afterwards.
        handler.removeCallbacks(moveNext);
    }
}
