/*
 * Walks one incoming video call from ringing to hang-up: the ringtone pauses and resumes with the
 * activity, accepting opens the camera preview and plays the clip, and ending leads to
 * call_mediator_activity. One ActivityController drives every background and foreground step, so
 * state held in the activity is checked across them.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.camera.core.CameraState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

/** The incoming video call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void ringsWithPreviewAcceptPlaysClipFullScreenEndLeadsToAfterCallScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_video_Call.class)
                .putExtra("videoUri", "/clips/Merry Christmas1.mp4");
        ActivityController<receive_video_Call> controller = Robolectric.buildActivity(receive_video_Call.class, intent).setup();
        receive_video_Call call = controller.get();
        assertTrue(call.mediaPlayer.isPlaying()); // ringtone
        controller.pause().stop(); // home key while ringing: the ringtone rests until the user is back
        assertFalse(call.mediaPlayer.isPlaying());
        controller.restart().resume();
        assertTrue(call.mediaPlayer.isPlaying());
        // Waits up to 10 s for the preview and the camera provider, which come up asynchronously,
        // before accepting.
        Await.until(() -> call.previewView.getVisibility() == View.VISIBLE && call.cameraProvider != null, 10000);

        // Kept so the test can later prove that accepting shows no new toast.
        Toast beforeAccept = ShadowToast.getLatestToast();
        call.accept_video_Call.performClick();
        // the front camera's preview is bound with no error toast, and the camera opens
        Await.until(() -> call.cameraProvider.getAvailableCameraInfos().get(0).getCameraState().getValue().getType()
                == CameraState.Type.OPEN, 10000);
        assertSame(beforeAccept, ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, call.videoView.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(call.videoView).getCurrentVideoState());
        assertTrue(shadowOf(call.videoView).getVideoURIString().endsWith("Merry Christmas1.mp4"));
        assertEquals(View.VISIBLE, call.end_video_call.getVisibility());
        // During the call the preview is one third of the screen width.
        assertEquals(call.screenWidth / 3, call.previewView.getLayoutParams().width);

        // away and back during the call: the call time goes on from where it was
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        controller.pause().stop();
        controller.restart().resume();
        // The chronometer base is kept on return, so at least the 5000 ms idled have passed since
        // it.
        assertTrue(SystemClock.elapsedRealtime() - call.video_chronometer.getBase() >= 5000);

        call.end_video_call.performClick();
        // The next screen may start after a delay, so the test waits up to 5 s for it.
        Await.until(() -> shadowOf(call).peekNextStartedActivity() != null, 5000);
        Intent after = shadowOf(call).getNextStartedActivity();
        assertEquals(call_mediator_activity.class.getName(), after.getComponent().getClassName());
        // The mediator is started with isFromCallingAct set to true.
        assertTrue(after.getBooleanExtra("isFromCallingAct", false));
    }
}
