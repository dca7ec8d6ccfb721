/*
 * Routes the user on each resume. The first resume after creation opens Purchase and sets the
 * static IronSourceAds.isPurchaseShown flag. The next resume, typically after returning from
 * Purchase, opens SantaHomeActivity and finishes this screen. onCreate clears the flag, so each
 * new instance shows Purchase once. The empty back callback consumes back presses, so back does
 * nothing here.
 */
package com.nt.santacall;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

public class DummyActivity extends BaseActivity {
    String TAG = "DummyScreenTAG";
    boolean isNotificationClicked;
    String notificationClickedQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        IronSourceAds.isPurchaseShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!IronSourceAds.isPurchaseShown) {
            // Stored in the static PlaceValue before Purchase starts, marking this opening as the
            // initial one.
            FirebaseConstants.PlaceValue = "initially_shown";
            startActivity(new Intent(DummyActivity.this, Purchase.class));
            IronSourceAds.isPurchaseShown = true;
        } else {
            startActivity(new Intent(DummyActivity.this, SantaHomeActivity.class));
            finish();
        }
    }

}
