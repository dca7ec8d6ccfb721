/*
 * Covers the clip list's row states, a download fetched from StubServer into list.file, previewing
 * and selecting a clip, the offer on locked rows, and going back while a clip is preparing. Before
 * each test a fresh AudioListActivity is opened, and StubServer is stopped after each test. row()
 * forces a measure and a layout so that view holders exist for the asked positions. icon() reads
 * which drawable resource a row's play/pause button was built from.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The audio clip list, its lock/download/play states, downloads from the media host and selection. */
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    private AudioListActivity list;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
    }

    @After
    public void stopMediaHost() {
        StubServer.stop();
    }

    static View row(RecyclerView recyclerView, int position) {
        // An exact 1080x8000 size is tall enough to lay out all five rows. Without a layout pass,
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 8000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static int icon(View row, int fabId) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable ids; this only works for drawables loaded from resources.
        return shadowOf(((FloatingActionButton) row.findViewById(fabId)).getDrawable()).getCreatedFromResId();
    }

    private int icon(int position) {
        return icon(row(list.listRecyclerView, position), R.id.audio_play_pause_fab);
    }

    @Test
    public void rowsShowStatesDownloadMakesPlayableAndSelectingClosesTheList() throws Exception {
        StubServer.start();
        // The list holds five entries, and positions 0 to 2 below cover the bundled, free and
        // locked cases.
        assertEquals(5, list.audioListModels.size());
        assertEquals(R.drawable.playpause, icon(0));          // bundled clip
        assertEquals(R.drawable.cloud_download, icon(1));     // free, not downloaded
        assertEquals(R.drawable.lock_purchase_icon, icon(2)); // locked

        // a clip not downloaded asks to download first; "Download" fetches it from the media host
        row(list.listRecyclerView, 1).findViewById(R.id.audio_raw_item_main_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please download the audio to select it.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File clip = new File(list.file, "Jingle Bells2.mp4");
        // The download runs on another thread; Await.until idles the main looper until the model
        // reports the clip as downloaded, or fails after 10 s.
        Await.until(() -> list.audioListModels.get(1).isDown(), 10000);
        // The stored file has the same byte length as the served source, so the copy is not cut
        // short.
        assertEquals(new File("stubs/media/jingle_bells.wav").length(), clip.length());
        assertEquals(R.drawable.playpause, icon(1));

        // play previews the downloaded clip
        row(list.listRecyclerView, 1).findViewById(R.id.audio_play_pause_fab).performClick();
        ShadowLooper.idleMainLooper();
        // The selected state of the button marks the preview as playing.
        assertTrue(row(list.listRecyclerView, 1).findViewById(R.id.audio_play_pause_fab).isSelected());

        row(list.listRecyclerView, 1).findViewById(R.id.audio_raw_item_main_layout).performClick();
        assertEquals("Jingle Bells", splash.savedAudioListModel.getSongName());
        // Row 1 stores a selection id of 2.
        assertEquals(2, (int) IronSourceAds.getAudioSelectionId(list));
        // Selecting a clip closes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void lockedClipOffersWatchAdOrPremiumAndAWatchedAdUnlocksIt() {
        // Idling first lets the interstitial load, so "Watch Ad" has an ad to show.
        ShadowLooper.idleMainLooper(); // the ad stand-in loads an interstitial
        row(list.listRecyclerView, 2).findViewById(R.id.audio_play_pause_fab).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get Premium", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Watch Ad"
        ShadowLooper.idleMainLooper();
        // The extra second of looper time covers the loader, the ad showing and the ad closing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS); // the loader, then the ad is shown and closed
        // The unlock is keyed by the clip's song name.
        assertTrue(IronSourceAds.isVideoUnlock(list, "Ho Ho Ho"));
        assertEquals(R.drawable.cloud_download, icon(2));
        // Row 3 stays locked, which shows the watched ad unlocked only the clip it was watched
        // for.
        assertEquals(R.drawable.lock_purchase_icon, icon(3));

        IronSourceAds.setPurchased(list, true); // test only: a paid user has every clip unlocked
        // A new list is built because the purchased flag is read when a list is created.
        list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        assertEquals(R.drawable.cloud_download, icon(3));
    }

    @Test
    public void backWhileAClipIsPreparingLeavesNothingPlaying() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener records every MediaPlayer created, in order, so the clip's player can be
        // inspected afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        try {
            row(list.listRecyclerView, 0).findViewById(R.id.audio_play_pause_fab).performClick();
            // Back is pressed before the looper is idled, so the clip has not been prepared yet.
            list.getOnBackPressedDispatcher().onBackPressed(); // before the clip is prepared
            ShadowLooper.idleMainLooper();
            assertTrue(list.isFinishing());
            // players.get(0) is the first player created after the click.
            assertFalse(players.get(0).isPlaying());
        } finally {
            // The create listener is static, so it is cleared even on failure; otherwise it would
            // leak into later tests in the same sandbox.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }
}
