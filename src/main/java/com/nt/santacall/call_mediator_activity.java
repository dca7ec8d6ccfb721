/*
 * Either starts a delayed incoming call or waits for the user to leave, depending on the
 * isFromCallingAct extra. Without it, a guide text shows, and after timerForCall milliseconds the
 * audio or video call screen opens for the model saved in splash, picked by the radio selection
 * stored through IronSourceAds. With it, touches on the main layout go to a gesture detector: a
 * single tap shows a hint, and a double tap closes the screen and updates splash fields.
 */
package com.nt.santacall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

public class call_mediator_activity extends BaseActivity {

    ConstraintLayout mediator_main_layout;
    TextView guidance_tv;
    GestureDetector gestureDetector;
    boolean isFromCallingAct;
    int timerToWait;
    Handler mHandler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call_mediator);


        isFromCallingAct = getIntent().getBooleanExtra("isFromCallingAct", false);
        mediator_main_layout = findViewById(R.id.call_mediator_main_layout);
        guidance_tv = findViewById(R.id.guide_textview);

        // Touches reach it only in the isFromCallingAct mode; the other mode builds it but feeds
        // it no events.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                Snackbar.make(call_mediator_activity.this, mediator_main_layout, "Double Tap to go home.", Snackbar.LENGTH_SHORT).show();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                // finish only schedules the close, so the splash updates below still run;
                // reviewShareCounter grows by one per double-tap exit.
                finish();
                splash.isCallFinished = true;
                splash.reviewShareCounter += 1;

                return super.onDoubleTap(e);
            }
        });

        if (!isFromCallingAct) {
            guidance_tv.setVisibility(View.VISIBLE);
            mHandler = new Handler();
            // A missing extra gives -1, and Handler treats a negative delay as zero, so the switch
            // below runs at once.
            timerToWait = getIntent().getIntExtra("timerForCall", -1);

            // The guide hides after 3 s only when the wait is longer; e.g. 5000 ms hides it at 3 s
            // and opens the call at 5 s, while 2000 ms leaves it visible until the switch at 2 s.
            if (timerToWait > 3000) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guidance_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
            mHandler.postDelayed(new Runnable() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void run() {
                    // Radio selection 0 means audio; other values mean video.
                    if (IronSourceAds.getRadioSelectionId(call_mediator_activity.this) == 0) {
                        moveToCallActivity(splash.savedAudioListModel);
                    } else {
                        moveToVideoCallActivity(splash.savedModelInSplash);
                    }
                }
            }, timerToWait);

        } else {
            guidance_tv.setVisibility(View.GONE);
            // Returning true claims every touch, so the detector sees the whole event sequence it
            // needs to tell single from double taps.
            mediator_main_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
        // Registered disabled, so it never intercepts back; back handling stays in onBackPressed.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(false) { // initially disabled
                    @Override
                    public void handleOnBackPressed() {
                    }
                }
        );


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen posts its own wait, so the old one must not start the call too.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void moveToVideoCallActivity(VideoListModel savedModelInSplash) {
        // With no saved model nothing happens and this screen stays open; otherwise the call
        // screen replaces it.
        if (savedModelInSplash != null) {
            Intent videoCallIntent = new Intent(this, receive_video_Call.class);
            videoCallIntent.putExtra("videoUri", savedModelInSplash.getVideoPathInternal());
            startActivity(videoCallIntent);
            finish();
        }
    }

    private void moveToCallActivity(AudioListModel savedModelInSplash) {
        // Same as the video path, but with the audio model and the audioUri extra.
        if (savedModelInSplash != null) {
            Intent audioCallIntent = new Intent(this, receive_audio_call.class);
            audioCallIntent.putExtra("audioUri", savedModelInSplash.getAudioPathInternal());
            startActivity(audioCallIntent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Never calls super, so this method does not finish the screen; the hint shows only in the
        // isFromCallingAct mode.
        if (isFromCallingAct) {
            Snackbar.make(call_mediator_activity.this, mediator_main_layout, "Double Tap to go home.", Snackbar.LENGTH_SHORT).show();
        }
    }
}
