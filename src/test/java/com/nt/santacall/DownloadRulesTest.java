/*
 * Checks how AudioListActivity reports VideoDownloader failures, through the title of
 * list.alertDialog and the absence of the target file. The list activity is passed for all three
 * constructor arguments. The cases are no network, an HTTP error from StubServer, a loopback
 * socket that accepts but never answers, and one that sends part of a chunked body and then
 * closes. Raw ServerSockets let each test stop the exchange at an exact point.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** VideoDownloader's failure branches as the clip list reports them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @After
    public void stopMediaHost() {
        StubServer.stop();
    }

    @Test
    public void offlineFailsWithoutContactingTheHost() {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; StubServer is not started in this
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
        AudioListTest.row(list.listRecyclerView, 1).findViewById(R.id.audio_play_pause_fab).performClick();
        // No idling happens before this check, so the error dialog must appear on the click
        // itself.
        assertEquals("Download Error!", shadowOf(list.alertDialog).getTitle().toString());
    }

    @Test
    public void httpErrorIsAPlainFailureAndLeavesNoFile() throws Exception {
        StubServer.start();
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        File target = new File(list.file, "Gone9.mp4");
        // The test expects this URL to get an HTTP error response.
        new VideoDownloader(list, list, list).downloadVideo("http://media.example:8090/media/gone.wav", target.getPath());
        // The download fails on its own thread, so the test waits until the dialog is set.
        Await.until(() -> list.alertDialog != null, 10000);
        assertEquals("Download Error!", shadowOf(list.alertDialog).getTitle().toString());
        assertFalse(target.exists());
    }

    @Test
    public void stalledHostTimesOutAfter90Seconds() throws Exception {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Port 0 picks a free port, the backlog is 1, and the socket binds only to loopback.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            File target = new File(list.file, "Slow9.mp4");
            new VideoDownloader(list, list, list).downloadVideo(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/media/slow.wav", target.getPath());
            // accept blocks until the downloader connects; the test then never writes, so the
            // request stalls.
            try (Socket accepted = silent.accept()) { // connected, never answers
                // Only the main looper's clock moves forward by 90 s; no real time passes.
                ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
                assertEquals("Request Timeout!", shadowOf(list.alertDialog).getTitle().toString());
                assertFalse(target.exists());
            }
        }
    }

    @Test
    public void connectionDroppedMidwayLeavesNoPartialFile() throws Exception {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            File target = new File(list.file, "Cut9.mp4");
            new VideoDownloader(list, list, list).downloadVideo(
                    "http://127.0.0.1:" + host.getLocalPort() + "/media/cut.wav", target.getPath());
            try (Socket accepted = host.accept()) { // answers, sends a part of the body, then drops
                // Reading first takes in the client's request before any reply is sent.
                accepted.getInputStream().read(new byte[8192]);
                // The chunk header announces 0x1000, which is 4096 bytes, but only the 4 bytes of
                // "RIFF" follow before the socket closes at the end of the try block, so the body
                // ends early.
                accepted.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nRIFF".getBytes());
            }
            Await.until(() -> list.alertDialog != null, 10000);
            assertEquals("Download Error!", shadowOf(list.alertDialog).getTitle().toString());
            // A cut download must not leave a partial file behind.
            assertFalse(target.exists());
        }
    }
}
