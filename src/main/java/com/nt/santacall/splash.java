/*
 * Launch screen that starts the purchase check and then opens the next screen once. onCreate loads
 * saved video and audio models from preferences into static fields, resets the IAPCheckNew flags
 * and starts the check with this activity as callback. onIAPCheckEnd then moves to the UI thread
 * and calls moveToMainActivity, guarded by isSplashComplete. The notification extras read in
 * onCreate are passed on to SantaHomeActivity.
 */
package com.nt.santacall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.nt.santacall.Intro.IntroScreen;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.json.JSONArray;

public class splash extends BaseActivity implements IAPCheckNew.IAPCheckCallback, IronSourceAds.IronSourceAdCallback{
    private static final String TAG = "splashTAG";
    /**
     * These static fields hold state shared with other screens and live as long as the process,
     * not just this activity.
     */
    public static AudioListModel savedAudioListModel;
    public static VideoListModel savedModelInSplash;
    public static int selectedVideoSongId;
    public static int playingVideoSongId;
    public static int selectedSongId;
    public static int currentSelectedID;
    public static int resumeCounter = 0;
    public static int reviewShareCounter = 0;
    public static boolean isCallFinished = false;
    public static JSONArray jsonArray;
    boolean isNotificationClicked;
    String notificationClickedQuestions;
    /**
     * Extra keys used to forward the notification click flag and its text to SantaHomeActivity.
     */
    public static final String EXTRA_notificationClickSplashToMain = "isNotification_mainToChat_SplashToMain";
    public static final String EXTRA_notificationQuestionsSplashToMain = "notification_clicked_question_SplashToMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        savedModelInSplash = IronSourceAds.getModelFromPref(this);
        savedAudioListModel = IronSourceAds.getAudioModelFromPref(this);
        FirebaseConstants.initAnalytics(this);
        // Resetting both flags before starting the check lets this launch navigate even if an
        // earlier splash already set isSplashComplete.
        IAPCheckNew.isFirstTimePurchase = true;
        IAPCheckNew.isSplashComplete = false;
        IAPCheckNew.startIAPCheck(this, true);
        // Both extras come from a notification tap; a normal launch has neither, giving false and
        // null.
        isNotificationClicked = getIntent().getBooleanExtra("isNotificationClicked", false);
        notificationClickedQuestions = getIntent().getStringExtra("notification_title_message");
        Log.d(TAG, "onCreate:<---Is Notification Clicked--->"+isNotificationClicked);
        Log.d(TAG, "onCreate:<---Notification Clicked Question--->"+notificationClickedQuestions);
    }

    private void moveToMainActivity() {
        // Routing: if the intro has not been shown, go to IntroScreen; otherwise an unpurchased
        // user not coming from a notification goes to DummyActivity, and everyone else goes to
        // SantaHomeActivity with the notification extras.
        if(IronSourceAds.getIntroShown(this)) {
            Intent intent;
            if (!IronSourceAds.isPurchased(this) && !isNotificationClicked) {
                intent = new Intent(this, DummyActivity.class);
            } else {
                intent = new Intent(this, SantaHomeActivity.class);
                intent.putExtra(EXTRA_notificationClickSplashToMain, isNotificationClicked);
                intent.putExtra(EXTRA_notificationQuestionsSplashToMain, notificationClickedQuestions);
            }
            startActivity(intent);
        }else {
            startActivity(new Intent(this, IntroScreen.class));
        }
        // Finishing removes the splash, so Back from the next screen does not return here.
        finish();
    }

    @Override
    public void onIAPCheckEnd() {
        // The check and navigation run on the UI thread, so the flag test and set cannot
        // interleave and only the first callback navigates.
        runOnUiThread(() -> {
            if (!IAPCheckNew.isSplashComplete) {
                IAPCheckNew.isSplashComplete = true;
                moveToMainActivity();
            }
        });
    }

    @Override
    public void onIronSourceAdEnd() {

    }
}
