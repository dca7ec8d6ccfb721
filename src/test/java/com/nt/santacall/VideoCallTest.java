package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/** J9: the incoming video call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void ringsWithPreviewAcceptPlaysClipFullScreenEndLeadsToAfterCallScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), receive_video_Call.class)
                .putExtra("videoUri", "/clips/Merry Christmas1.mp4");
        receive_video_Call call = Robolectric.buildActivity(receive_video_Call.class, intent).setup().get();
        assertTrue(call.mediaPlayer.isPlaying()); // ringtone
        Await.until(() -> call.previewView.getVisibility() == View.VISIBLE, 5000);
        // no camera here: CameraX not ready yet, or ready without a front camera
        assertTrue(Arrays.asList("No Camera Found", "Front camera is not available on this device")
                .contains(ShadowToast.getTextOfLatestToast()));

        call.accept_video_Call.performClick();
        assertEquals(View.VISIBLE, call.videoView.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(call.videoView).getCurrentVideoState());
        assertTrue(shadowOf(call.videoView).getVideoURIString().endsWith("Merry Christmas1.mp4"));
        assertEquals(View.VISIBLE, call.end_video_call.getVisibility());
        assertEquals(call.screenWidth / 3, call.previewView.getLayoutParams().width);

        call.end_video_call.performClick();
        Await.until(() -> shadowOf(call).peekNextStartedActivity() != null, 5000);
        Intent after = shadowOf(call).getNextStartedActivity();
        assertEquals(call_mediator_activity.class.getName(), after.getComponent().getClassName());
        assertTrue(after.getBooleanExtra("isFromCallingAct", false));
    }
}
