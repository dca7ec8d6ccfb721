/*
 * Simulates an incoming voice call. On creation it shows a stored profile picture or a
 * placeholder, loops the default ringtone and prepares the clip named by the "audioUri" extra on
 * the voice-call stream. Accepting stops the ringtone, starts a chronometer and plays the clip;
 * declining opens call_mediator_activity at once. The end button or the clip's completion runs
 * callEnding, which shows two one-second status texts before opening the same screen. While the
 * speaker is off, the proximity sensor drives a wake lock that blanks the screen when something is
 * near; the speaker toggle, onPause and onResume register and unregister that listener.
 */
package com.nt.santacall;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class receive_audio_call extends BaseActivity implements SensorEventListener {
    Button Decline_ac;
    Button Accept_ac;
    CircularImageView circularImageViewSanta;
    /**
     * Looping ringtone player; decline or accept stops and releases it, and onDestroy releases it
     * again.
     */
    MediaPlayer mMediaPlayer;
    Chronometer chronometer;
    LinearLayout before_taking_call;
    LinearLayout after_taking_call;
    LinearLayout audio_call_decline_ll;
    LinearLayout audio_call_receive_ll;
    FloatingActionButton endCall_Fab_button;
    TextView chrono_tv;
    ImageView speaker;
    /**
     * Base folder for the profile picture; getFilename builds the Profile/Santa.jpg path below it.
     */
    private File directory;
    AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    int proximityWakeLockLevel;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Plays the call's clip once accepted; the end button or its own completion releases it.
     */
    MediaPlayer audioPlayer;
    /**
     * Set by the first prepared listener; acceptAudioCall reads it to choose between starting the
     * clip now or on preparation.
     */
    boolean isAudioPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_receive_audio_call);
        Decline_ac = findViewById(R.id.audio_call_decline_button);
        Accept_ac = findViewById(R.id.audio_call_accept_button);
        circularImageViewSanta = findViewById(R.id.audio_call_circularIV);
        before_taking_call = findViewById(R.id.linearLayout_accept_decline_before);
        after_taking_call = findViewById(R.id.linearLayout_after_accept);
        endCall_Fab_button = findViewById(R.id.endCall_fab);
        chronometer = findViewById(R.id.videoCall_crono);
        audio_call_decline_ll = findViewById(R.id.audio_call_decline_button_ll);
        audio_call_receive_ll = findViewById(R.id.audio_call_accept_button_ll);
        chrono_tv = findViewById(R.id.audicall_crono_tv);
        speaker = findViewById(R.id.speaker_icon);
        directory = new File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        // Wake lock level is looked up by reflection; stays 0 if unavailable
        try {
            proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created with the level found above but only acquired in onSensorChanged, when the sensor
        // reports something near.
        wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        String audioUri = getIntent().getStringExtra("audioUri");
        audioPlayer = new MediaPlayer();
        // The stream type is set before prepareAsync, because a player takes its stream type only
        // before it is prepared.
        audioPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        audioPlayer.setOnPreparedListener(mp -> isAudioPrepared = true);
        try {
            audioPlayer.setDataSource(audioUri);
            // Prepares in the background while the ringtone plays; acceptAudioCall starts the clip
            // once this preparation has completed. A clip that cannot be opened is not prepared.
            audioPlayer.prepareAsync();
        } catch (IOException e) {
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The call starts in earpiece mode, the same state the speaker toggle's off branch sets:
        // icon unselected, speakerphone off, in-call mode and the proximity listener registered.
        speaker.setSelected(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        // getFilename creates the Profile folder when it is missing, so calling it twice here is
        // harmless; without a Santa.jpg the placeholder drawable is shown.
        if (new File(getFilename()).exists()) {
            circularImageViewSanta.setImageURI(Uri.fromFile(new File(getFilename())));
        } else {
            circularImageViewSanta.setImageResource(R.drawable.placeholder_new);
        }
        Uri actualDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, actualDefaultRingtoneUri);
            // Ring stream and looping keep the tone going until accept or decline stops it; any
            // failure while setting it up is only logged and the screen carries on.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both each button and the layout around it accept or decline, so a tap anywhere in that
        // area counts.
        Accept_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAudioCall();
            }
        });
        Decline_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineAudioCall();
            }
        });
        audio_call_decline_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineAudioCall();
            }
        });
        audio_call_receive_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAudioCall();
            }
        });
        endCall_Fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is stopped and released here, because callEnding itself leaves the
                // players alone.
                audioPlayer.stop();
                audioPlayer.release();
                callEnding();
            }
        });

        // Speaker off uses the proximity sensor to blank the screen; speaker on disables it
        speaker.setOnClickListener(view -> {
            if (speaker.isSelected()) {
                speaker.setSelected(false);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                speaker.setSelected(true);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mSensorManager.unregisterListener(this);
                if (wakeLock.isHeld()){
                    wakeLock.release();
                }
            }
        });
    }

    /**
     * Stops the ringtone and opens the mediator screen with isFromCallingAct set; the unplayed
     * clip is released in onDestroy.
     */
    private void declineAudioCall() {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        if (speaker.isSelected()) {
            speaker.setSelected(false);
        }
        Intent mediatorActIntent = new Intent(this, call_mediator_activity.class);
        mediatorActIntent.putExtra("isFromCallingAct", true);
        startActivity(mediatorActIntent);
        finish();
    }

    /**
     * Left empty so the back key does nothing; the call is left only through decline, the end
     * button or the clip's end.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Swaps the ringing layout for the in-call layout and starts the chronometer from the current
     * time, so it counts from 00:00.
     */
    private void acceptAudioCall() {
        before_taking_call.setVisibility(View.GONE);
        after_taking_call.setVisibility(View.VISIBLE);
        endCall_Fab_button.setVisibility(View.VISIBLE);
        chrono_tv.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        // If preparation has not finished yet, the prepared listener is replaced by one that
        // starts the clip, so playback begins as soon as it is ready. A clip that never prepares
        // does not play or complete, and then only the end button ends the call.
        if (isAudioPrepared) {
            audioPlayer.start();
        } else {
            audioPlayer.setOnPreparedListener(MediaPlayer::start);
        }
        if (speaker.isSelected()) {
            speaker.setSelected(false);
        }
        // When the clip plays to its end the call ends by itself, the same way as the end button.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
                callEnding();
            }
        });
    }

    /**
     * Makes the end button stop taking clicks so the clip is not stopped and released twice,
     * freezes the chronometer and swaps it for the status text.
     */
    private void callEnding() {
        endCall_Fab_button.setClickable(false);
        endCall_Fab_button.setFocusable(false);
        endCall_Fab_button.setFocusableInTouchMode(false);
        chronometer.stop();
        chrono_tv.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.GONE);
        chrono_tv.setText("Call ending..");

        // Timer tasks run on the timer's own thread, so each view change and the navigation go
        // through runOnUiThread. Ending at 0 s shows "Call ended" at about 1 s and opens the
        // mediator screen at about 2 s.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chrono_tv.setText("Call ended");
                    }
                });
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent mediatorIntent = new Intent(receive_audio_call.this, call_mediator_activity.class);
                                mediatorIntent.putExtra("isFromCallingAct", true);
                                startActivity(mediatorIntent);
                                finish();
                            }
                        });
                        // Cancelling after the last task lets the timer's thread end.
                        timer.cancel();
                    }
                }, 1000);
            }
        }, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        if (audioManager != null) {
            // Returns the audio mode to normal so the in-call mode set in onCreate does not
            // outlive the screen.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager = null;
        }
        // Releases the ringtone and the clip however the screen ends. release() is allowed in every
        // state, also on a player that decline, accept, the end button or the clip's end released.
        mMediaPlayer.release();
        audioPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is not in front the sensor is off and any held wake lock is let go, so
        // the display is not kept dark.
        mSensorManager.unregisterListener(this);
        if (wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the speaker on, the proximity sensor stays off, as the speaker toggle leaves it.
        if (!speaker.isSelected()) {
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Returns the path directory/Profile/Santa.jpg whether or not that file exists; mkdir creates
     * only the last folder level.
     */
    private String getFilename() {
        File file = new File(directory + File.separator + "Profile");
        if (!file.exists()) {
            file.mkdir();
        }
        return (file.getAbsolutePath() + File.separator + "Santa.jpg");
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[0] is the proximity distance in centimetres. Readings under 10 count as near and
        // blank the screen through the wake lock; any other reading lets it light up again. A
        // sensor that only tells near from far reports its maximum range as far, so for a maximum
        // under 10 the near readings are those under it. The isHeld checks matter because a wake
        // lock is reference-counted by default, so a second acquire would need a second release.
        float distence = sensorEvent.values[0];
        // For a sensor with maximum range 5 that reports 0 or 5, the threshold is 5: 0 acquires
        // the lock and 5 releases it. With maximum 20, a reading of 3 acquires and 12 releases.
        if (distence < Math.min(10, mProximity.getMaximumRange())) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if(wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }

    /**
     * Accuracy changes do not affect the near or far decision, so they are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
