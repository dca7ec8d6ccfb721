/*
 * Checks the video list against the stub media host: row icons by state, playing the bundled clip
 * in the overlay player and closing it both ways, and downloading a clip after the prompt before
 * selecting it. frameLayout is a static of VideoListActivity, so its state is shared across
 * instances.
 */
package com.nt.santacall;

import static com.nt.santacall.AudioListTest.icon;
import static com.nt.santacall.AudioListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.VideoView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import stubserver.StubServer;

/** The video clip list with its overlay player, downloads and selection. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @After
    public void stopMediaHost() {
        // Runs after each test even when the test fails, so the server does not outlive it.
        StubServer.stop();
    }

    @Test
    public void playInOverlayDownloadAndSelect() throws Exception {
        StubServer.start();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Row 0 is playable, row 1 needs a download and row 4 is locked, as shown by the icon
        // resource each row uses.
        assertEquals(R.drawable.playpause, icon(row(list.video_rv, 0), R.id.video_play_pause_fab));
        assertEquals(R.drawable.cloud_download, icon(row(list.video_rv, 1), R.id.video_play_pause_fab));
        assertEquals(R.drawable.lock_purchase_icon, icon(row(list.video_rv, 4), R.id.video_play_pause_fab));

        // the bundled clip plays in the overlay player; its back button closes it
        row(list.video_rv, 0).findViewById(R.id.video_play_pause_fab).performClick();
        // Lets the fragment transaction run, so the overlay and the player exist.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, VideoListActivity.frameLayout.getVisibility());
        VideoView player = list.findViewById(R.id.videoView_Fragment);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertTrue(shadowOf(player).getVideoURIString().endsWith("Merry Christmas1.mp4"));
        list.findViewById(R.id.back_fragment).performClick();
        assertEquals(View.GONE, VideoListActivity.frameLayout.getVisibility());
        // played again and closed with the back key: no player fragment stays behind
        row(list.video_rv, 0).findViewById(R.id.video_play_pause_fab).performClick();
        ShadowLooper.idleMainLooper();
        // The system back path must close the overlay just as the back button does, and it must
        // also remove the player fragment.
        list.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, VideoListActivity.frameLayout.getVisibility());
        assertTrue(list.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof videoplayerfragment));

        // a clip not downloaded asks first; Download fetches it and the row turns playable
        row(list.video_rv, 1).findViewById(R.id.video_raw_item_main_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please download the video to select it.", shadowOf(ask).getMessage().toString());
        // Download fetches the clip from the stub server; the wait allows up to 10 s for the model
        // to report it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> list.temp_video_arrayList.get(1).isDownloaded(), 10000);
        assertTrue(new File(list.file, "Jingle Bells2.mp4").length() > 0);
        assertEquals(R.drawable.playpause, icon(row(list.video_rv, 1), R.id.video_play_pause_fab));

        // Tapping a downloaded row selects it: the name is stored, the song id goes into splash's
        // shared model and the list closes.
        row(list.video_rv, 1).findViewById(R.id.video_raw_item_main_layout).performClick();
        assertEquals("Jingle Bells", IronSourceAds.getSelectedVideoName(list));
        assertEquals(2, splash.savedModelInSplash.getVideoSongId());
        assertTrue(list.isFinishing());
    }
}
