/*
 * Simulates an incoming video call. The default ringtone loops and the front camera preview
 * appears after half a second; accepting stops the ringtone, shrinks the preview to a draggable
 * corner window and plays the video from the "videoUri" extra full-screen with a running
 * chronometer. Declining opens call_mediator_activity at once, while the end button or the video's
 * completion runs endingVideoCall, which shows two timed status texts first. The camera provider
 * arrives asynchronously from a future. onPause and onResume save and restore the ringtone, video
 * position and elapsed call time, guided by isCallAccepted and isChronometerRunning.
 */
package com.nt.santacall;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class receive_video_Call extends BaseActivity {
    Button accept_video_Call;
    Button decline_video_call;
    /**
     * Set by the future's listener; stays null if that fails or has not completed, in which case
     * startCameraX only shows a toast.
     */
    ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    VideoView videoView;
    RelativeLayout vcParent;
    Uri actualDefaultRingtoneUri;
    /**
     * Ringtone player; stopRingtone and onDestroy release it and set it to null, which onResume
     * and onPause check.
     */
    MediaPlayer mediaPlayer;
    LinearLayout accept_decline_buttons_layout;
    FloatingActionButton end_video_call;
    RelativeLayout main_layout;
    Chronometer video_chronometer;
    TextView video_chronometer_tv;
    /**
     * Display size read once in onCreate; startVideoCall sizes the corner preview from it.
     */
    int screenHeight, screenWidth;
    /**
     * Call time in milliseconds saved in onPause; subtracting it from the current time when the
     * chronometer restarts resumes the count, so a call paused at 42 s shows 00:42 again.
     */
    private long chronometerTime = 0;
    private boolean isChronometerRunning = false;
    /**
     * Video position in milliseconds saved in onPause and sought to in onResume.
     */
    private int videoPosition;
    /**
     * True only from startVideoCall until endingVideoCall; onResume uses it to choose between
     * ringing and resuming the video.
     */
    private boolean isCallAccepted = false;
    String videoUriToPlay;
    private static final String TAG = "receive_video_CallTAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.receive_video_call);
        accept_video_Call = findViewById(R.id.video_call_accept_button);
        decline_video_call = findViewById(R.id.video_call_decline_button);
        vcParent = findViewById(R.id.videoCallParent);
        previewView = findViewById(R.id.previewView);
        videoView = findViewById(R.id.videoView);
        actualDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mediaPlayer = new MediaPlayer();
        accept_decline_buttons_layout = findViewById(R.id.linearLayout_accept_decline_video);
        end_video_call = findViewById(R.id.endVideoCall_fab);
        main_layout = findViewById(R.id.video_call_main_layout);
        video_chronometer = findViewById(R.id.videoCall_crono);
        video_chronometer_tv = findViewById(R.id.VideoCall_crono_tv);

        videoUriToPlay = getIntent().getStringExtra("videoUri");
        videoView.setVideoURI(Uri.parse(videoUriToPlay));
        // Scale the video so it fills the view without distorting its aspect ratio
        videoView.setOnPreparedListener(mediaPlayer ->{
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            float ratio = (float) videoWidth / (float) videoHeight;
            float viewRatio = (float) videoView.getWidth() / (float) videoView.getHeight();
            float scaleX = ratio / viewRatio;
            if (scaleX >= 1f) {
                videoView.setScaleX(scaleX);
            } else {
                videoView.setScaleY(1f / scaleX);
            }
        });

        playRingTone();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // The provider future completes later; its listener runs on the main executor and only
        // stores the provider, logging a failure.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                Log.d("CameraProviderTAG", "init: <--- ERROR ---> " + e);
                e.printStackTrace();
            }
        }, getExecutor());
        // After 500 ms the preview is shown and the camera bound on the UI thread. If the provider
        // has not arrived by then, startCameraX shows its "No Camera Found" toast and the camera
        // is next bound on accept.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    previewView.setVisibility(View.VISIBLE);
                    // Clearing any foreground drawable lets the camera image show through.
                    previewView.setForeground(null);
                    startCameraX(cameraProvider);
                });
            }
        }, 500);

        accept_video_Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                // INVISIBLE hides the buttons but keeps their space in the layout.
                accept_decline_buttons_layout.setVisibility(View.INVISIBLE);
                end_video_call.setVisibility(View.VISIBLE);
                startVideoCall();
            }
        });
        decline_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringtone is stopped before leaving; the mediator screen receives
                // isFromCallingAct as on every exit path.
                stopRingtone();
                Intent mediatorActIntent = new Intent(receive_video_Call.this, call_mediator_activity.class);
                mediatorActIntent.putExtra("isFromCallingAct", true);
                startActivity(mediatorActIntent);
                finish();
            }
        });
        end_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endingVideoCall();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:<---isCallAccepted boolean---> " + isCallAccepted);
        Log.d(TAG, "onResume:<---isChronometerRunning boolean---> " + isChronometerRunning);
        // A ringtone paused in onPause rings again while the call is not accepted yet.
        if (mediaPlayer != null && !isCallAccepted) {
            mediaPlayer.start();
        }
        // Once accepted, the video resumes from the position onPause saved.
        if (isCallAccepted) {
            if (videoView != null) {
                videoView.seekTo(videoPosition);
                videoView.start();
            }
        }
        // The chronometer restarts offset by the saved time, but only if onPause actually stopped
        // it.
        if (isCallAccepted && !isChronometerRunning) {
            video_chronometer.setBase(SystemClock.elapsedRealtime() - chronometerTime);
            video_chronometer.start();
            isChronometerRunning = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:<---isCallAccepted boolean---> " + isCallAccepted);
        Log.d(TAG, "onPause:<---isChronometerRunning boolean---> " + isChronometerRunning);
        // The ringtone is only paused here, not released, so onResume can start it again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (isChronometerRunning) {
            // Stores the elapsed call time: a base of 10000 ms read at 52000 ms saves 42000 ms.
            chronometerTime = SystemClock.elapsedRealtime() - video_chronometer.getBase();
            video_chronometer.stop();
            isChronometerRunning = false;
        }
    }

    /**
     * startChronoMeter begins from chronometerTime, which is zero before any pause, so the count
     * starts at 00:00. startCameraX unbinds first, so binding again after the earlier timer does
     * not add a second set of use cases.
     */
    public void startVideoCall() {
        startChronoMeter();
        startCameraX(cameraProvider);
        // On a 1080x1920 display the preview becomes 360x480, then is anchored bottom-right with
        // 40 px margins; getLayoutParams returns the params just set, so the rules are added to
        // that object.
        previewView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 4));

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParam.setMargins(0, 0, 40, 40);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        previewView.setLayoutParams(layoutParam);
        videoView.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These locals shadow the fields and read the display size again to stretch the video view
        // to the full screen.
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        RelativeLayout.LayoutParams lpMediaLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lpMediaLayoutParams.height = screenHeight;
        lpMediaLayoutParams.width = screenWidth;
        videoView.setLayoutParams(lpMediaLayoutParams);
        videoView.start();
        // Set after the video starts so that onPause and onResume from here on save and restore
        // the video and chronometer.
        isCallAccepted = true;
        videoView.setOnCompletionListener(mediaPlayer -> {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            endingVideoCall();
        });
        // Dragging the preview is enabled only after the call is accepted.
        moveView();
    }

    // Lets the camera preview be dragged around, kept inside the parent bounds
    public void moveView() {
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On DOWN the offset between the view's position and the finger is stored; on MOVE
                // the new position is finger plus offset, clamped to between 0 and parent size
                // minus view size. With a 1080 px parent and a 360 px preview, maxX is 720, so a
                // drag to 800 stops at 720.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;
                        float maxX = vcParent.getWidth() - v.getWidth();
                        float maxY = vcParent.getHeight() - v.getHeight();
                        if (newX < 0) {
                            newX = 0f;
                        } else if (newX > maxX) {
                            newX = maxX;
                        }
                        if (newY < 0) {
                            newY = 0;
                        } else if (newY > maxY) {
                            newY = maxY;
                        }
                        // A zero duration moves the view at once, following the finger without
                        // lag.
                        v.animate().x(newX).y(newY).setDuration(0).start();
                        break;
                }
                vcParent.invalidate();
                // Returning true consumes the touch, which keeps the later MOVE events coming to
                // this listener.
                return true;
            }

            // Offsets kept in the listener between the DOWN event and the MOVE events that follow.
            float dX, dY;
        });
    }

    /**
     * Clearing isCallAccepted keeps onResume from restarting the video during the ending. The
     * camera is unbound and the preview hidden. Then the same 1 s "Call ending.." and 1 s "Call
     * ended" steps lead to the mediator screen. The end button stops taking clicks first, so a
     * second tap, or a tap after the clip's end, does not run the ending again.
     */
    private void endingVideoCall() {
        end_video_call.setClickable(false);
        video_chronometer.stop();
        video_chronometer_tv.setVisibility(View.VISIBLE);
        video_chronometer.setVisibility(View.GONE);
        video_chronometer_tv.setText("Call ending..");
        isCallAccepted = false;
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        previewView.setVisibility(View.GONE);
        // Halts the video when the end button is pressed mid-clip.
        videoView.pause();
        // As in the ringing path, timer tasks run off the UI thread, so text and navigation go
        // through runOnUiThread, and cancelling after the last task ends the timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> video_chronometer_tv.setText("Call ended"));
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            Intent mediatorIntent = new Intent(receive_video_Call.this, call_mediator_activity.class);
                            mediatorIntent.putExtra("isFromCallingAct", true);
                            startActivity(mediatorIntent);
                            finish();
                        });
                        timer.cancel();
                    }
                }, 1000);
            }
        }, 1000);
    }


    @Override
    public void onBackPressed() {
    }

    /**
     * Returns an executor that runs on the main thread, through Context.getMainExecutor from API
     * 28 and ContextCompat below that.
     */
    private Executor getExecutor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return getApplicationContext().getMainExecutor();
        } else {
            return ContextCompat.getMainExecutor(this);
        }
    }

    /**
     * Unbinds everything first, then binds a front-camera preview and an image capture use case to
     * this activity's lifecycle. A device without a front camera raises IllegalArgumentException,
     * which only shows a toast; a null provider shows "No Camera Found".
     */
    private void startCameraX(ProcessCameraProvider cameraProvider) {
        if (cameraProvider != null) {
            try {
                cameraProvider.unbindAll();
                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "startCameraX:<---IllegalArgumentException---> " + e.getMessage());
                Toast.makeText(this, "Front camera is not available on this device", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while starting the camera", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "startCameraX:<---Exception---> " + e.getMessage());
            }
        } else {
            Toast.makeText(this, "No Camera Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the status text for the chronometer and marks it running, so onPause knows to save the
     * elapsed time.
     */
    private void startChronoMeter() {
        video_chronometer_tv.setVisibility(View.GONE);
        video_chronometer.setVisibility(View.VISIBLE);
        video_chronometer.setBase(SystemClock.elapsedRealtime() - chronometerTime);
        video_chronometer.start();
        isChronometerRunning = true;
    }

    /**
     * Loops the default ringtone on the ring stream; any failure is only logged and the call
     * screen carries on without a ring.
     */
    private void playRingTone() {
        try {
            mediaPlayer.setDataSource(this, actualDefaultRingtoneUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the ringtone is playing; it then releases the player and sets it to null, so
     * onResume and onPause skip it.
     */
    private void stopRingtone() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopRingtone:<---Exception---> " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases a ringtone that never started or was paused, which stopRingtone leaves.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
