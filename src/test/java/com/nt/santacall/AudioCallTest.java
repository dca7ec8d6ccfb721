/*
 * Runs receive_audio_call on the clip that MainActivity copies out, and checks ringing, accepting,
 * the speaker toggle, ending, and the call_mediator_activity that follows. Further tests cover a
 * clip that ends by itself, an accept before the clip is prepared, an unreadable clip, and the
 * proximity sensor. The end of a call goes through real timer threads, so the tests poll with
 * Await.until, which also idles the main looper. Static fields on splash carry the finished-call
 * flag and the review/share counter from one screen to the next.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The incoming audio call and the after-call screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {

    /** Sends a double tap to the after-call screen, as a finger would. */
    static void doubleTap(View view) {
        // Both taps are timed from the current uptime, so the gesture looks fresh to the view's
        // detector.
        long t = SystemClock.uptimeMillis();
        // Two taps start 100 ms apart, which falls well inside the platform's double-tap timeout.
        for (long at : new long[]{t, t + 100}) {
            // Each MotionEvent.obtain gets the down time, the event time, the action, x=50, y=50
            // and no meta state; the UP comes 50 ms after its DOWN.
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
    }

    /** The clip as the call screen gets it: the call screen (MainActivity) copies the bundled clip out. */
    static String bundledClip() {
        // Building MainActivity is only needed for its setup, which writes the clip into
        // main.file; the activity itself is then dropped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return new File(main.file, "Merry Christmas1.mp4").getAbsolutePath();
    }

    @Test
    public void ringsAcceptPlaysWithTimerSpeakerTogglesEndLeadsToAfterCallScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_audio_call.class)
                .putExtra("audioUri", bundledClip());
        receive_audio_call call = Robolectric.buildActivity(receive_audio_call.class, intent).setup().get();
        // Idling runs the queued media preparation, so the ringtone is playing by the next line.
        ShadowLooper.idleMainLooper();
        assertTrue(call.mMediaPlayer.isPlaying()); // ringtone

        call.Accept_ac.performClick();
        assertTrue(call.audioPlayer.isPlaying());
        assertEquals(View.VISIBLE, call.after_taking_call.getVisibility());
        assertEquals(View.VISIBLE, call.chronometer.getVisibility());

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.speaker.performClick();
        // Each speaker click flips the AudioManager speakerphone state, so two clicks go on and
        // then back off.
        assertTrue(audio.isSpeakerphoneOn());
        call.speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());

        call.endCall_Fab_button.performClick();
        // The label changes at once on the click, while the next screen comes later from a timer
        // thread.
        assertEquals("Call ending..", call.chrono_tv.getText().toString());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still pop it.
        Await.until(() -> shadowOf(call).peekNextStartedActivity() != null, 5000);
        Intent after = shadowOf(call).getNextStartedActivity();
        assertEquals(call_mediator_activity.class.getName(), after.getComponent().getClassName());
        assertTrue(after.getBooleanExtra("isFromCallingAct", false));

        // These splash fields are static and outlive the activity, so the flag is reset and the
        // counter is only compared relative to its value before.
        splash.isCallFinished = false;
        int calls = splash.reviewShareCounter;
        call_mediator_activity afterCall = Robolectric.buildActivity(call_mediator_activity.class, after).setup().get();
        // The double tap alone must finish the after-call screen, set isCallFinished and raise the
        // counter by exactly one.
        doubleTap(afterCall.mediator_main_layout);
        assertTrue(afterCall.isFinishing());
        assertTrue(splash.isCallFinished);
        assertEquals(calls + 1, splash.reviewShareCounter);
    }

    @Test
    public void clipEndingByItselfEndsTheCall() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_audio_call.class)
                .putExtra("audioUri", bundledClip()); // 1.5 s of audio
        receive_audio_call call = Robolectric.buildActivity(receive_audio_call.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        call.Accept_ac.performClick();
        // At 1400 ms the 1.5 s clip has not finished, so the call must still be running.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, call.chronometer.getVisibility()); // the clip still plays
        // Another 100 ms reaches 1500 ms, the clip's end; its completion alone must start the
        // ending, with no click on the end button.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Call ending..", call.chrono_tv.getText().toString());
        Await.until(() -> shadowOf(call).peekNextStartedActivity() != null, 5000);
        assertEquals(call_mediator_activity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptWhileTheClipIsStillPreparingPlaysItOncePrepared() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_audio_call.class)
                .putExtra("audioUri", bundledClip());
        ActivityController<receive_audio_call> controller = Robolectric.buildActivity(receive_audio_call.class, intent);
        // the user accepts first thing, before the main looper gets to the clip's preparation
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ShadowMediaPlayer.setCreateListener(null);
            // postAtFrontOfQueue puts the accept click ahead of the preparation task already
            // waiting on the main looper, which copies a user who accepts at once.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> controller.get().Accept_ac.performClick());
        });
        // When setup returns, the queued click has run and the preparation after it has run too,
        // so the accepted clip must be playing once prepared.
        receive_audio_call call = controller.setup().get();
        assertEquals(View.VISIBLE, call.after_taking_call.getVisibility());
        assertTrue(call.audioPlayer.isPlaying());
    }

    @Test
    public void clipThatCannotBeOpenedStillRingsAcceptsAndEnds() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_audio_call.class)
                .putExtra("audioUri", "/no/such/clip.mp4");
        receive_audio_call call = Robolectric.buildActivity(receive_audio_call.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(call.mMediaPlayer.isPlaying()); // ringtone
        call.Accept_ac.performClick();
        ShadowLooper.idleMainLooper();
        call.endCall_Fab_button.performClick();
        // The only check is that some activity starts within 5 s; Await.until fails with a timeout
        // otherwise.
        Await.until(() -> shadowOf(call).peekNextStartedActivity() != null, 5000);
    }

    @Test
    public void nearFarProximitySensorBlanksOnlyWhenNear() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_audio_call.class)
                .putExtra("audioUri", bundledClip());
        ActivityController<receive_audio_call> controller = Robolectric.buildActivity(receive_audio_call.class, intent);
        // The sensor is added to the SensorManager before setup, so the activity finds it when it
        // registers its listener.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 lets the test send 0 as near and 5 as far.
        shadowOf(proximity).setMaximumRange(5); // reads 0 near and 5 far
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
        receive_audio_call call = controller.setup().get();
        // It is fetched right after setup, so it is the last wake lock created, the one the
        // activity made.
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        // onSensorChanged is called directly, which skips the sensor framework's delivery.
        call.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertTrue(screenOff.isHeld());
        call.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertFalse(screenOff.isHeld());
    }
}
