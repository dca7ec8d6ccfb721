/*
 * Exercises the call scheduling screen, MainActivity, under Robolectric. The chosen call mode and
 * timer are stored through IronSourceAds, and scheduling hands off to call_mediator_activity,
 * which rings the audio call when the timer runs out. Other tests restore the saved timer, set
 * Santa's picture from the gallery or the camera, and follow the saved file onto the incoming
 * call; the last covers the dialog shown when a clip file is missing. The image tests use native
 * graphics so that bitmaps are really encoded and decoded.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.nt.santacall.GlideHelper.GlideApp;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** The call screen schedules a Santa call. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCallTest {

    @Test
    public void audioModeAndTimerSavedThenScheduleRingsAfterTheTimer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Audio mode is stored as radio id 0.
        main.rb_audio.performClick();
        main.timerSpinner.selectItemByIndex(1); // "After 5 seconds"
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) IronSourceAds.getRadioSelectionId(main));
        assertEquals(5000, IronSourceAds.getSelectedTimer(main));

        main.schedule_call.performClick();
        Intent toMediator = shadowOf(main).getNextStartedActivity();
        assertEquals(call_mediator_activity.class.getName(), toMediator.getComponent().getClassName());
        call_mediator_activity mediator = Robolectric.buildActivity(call_mediator_activity.class, toMediator).setup().get();
        // 4900 ms of looper time is just short of the 5000 ms timer, so nothing may have started
        // yet; 100 ms more reaches it.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(mediator).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent ring = shadowOf(mediator).getNextStartedActivity();
        assertEquals(receive_audio_call.class.getName(), ring.getComponent().getClassName());
        assertTrue(ring.getStringExtra("audioUri").endsWith("Merry Christmas1.mp4"));
        // The mediator finishes once it has started the call.
        assertTrue(mediator.isFinishing());
    }

    @Test
    public void savedTimerIsRestoredFromTheTableAndOthersFallBackToTheFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 4 maps to 60000 ms; a fresh MainActivity finds that value in its timer table and
        // selects the same index.
        main.timerSpinner.selectItemByIndex(4); // "After 1 minute"
        assertEquals(60000, IronSourceAds.getSelectedTimer(main));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, again.timerSpinner.getSelectedIndex());
        assertEquals(60000, again.currentSelectedTime);

        // 42 is not in the timer table, so the restored choice falls back to index 0, whose time
        // is 3000 ms.
        IronSourceAds.saveTimerInShared(main, 42);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, third.timerSpinner.getSelectedIndex());
        assertEquals(3000, third.currentSelectedTime);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image coding, as the picture is decoded, saved and decoded again
    public void galleryPictureIsSavedAndShownAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rb_audio.performClick();
        main.circularImageView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Gallery"
        // A 40x40 all-green PNG in the cache is the picture the picker returns.
        File photo = new File(main.getCacheDir(), "santa.png");
        Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The file Uri comes back as the picker result; the screen writes Profile/Santa.jpg under
        // its directory, and the test waits up to 5 seconds for that file to have bytes.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File saved = new File(main.directory, "Profile/Santa.jpg");
        Await.until(() -> saved.length() > 0, 5000);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The placeholder text is hidden once a saved picture exists.
        assertEquals(View.GONE, again.phText.getVisibility());
        // the same picture is Santa's on the incoming call
        Intent ring = new Intent(again, receive_audio_call.class).putExtra("audioUri", AudioCallTest.bundledClip());
        receive_audio_call call = Robolectric.buildActivity(receive_audio_call.class, ring).setup().get();
        Bitmap shown = ((BitmapDrawable) call.circularImageViewSanta.getDrawable()).getBitmap();
        // The centre pixel shows that the picked colour reached the call screen.
        assertEquals(Color.GREEN, shown.getPixel(20, 20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsShownAndSavedForTheCall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Camera permission is granted up front, so choosing Camera leads to the capture intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.rb_audio.performClick();
        // Glide has loaded pictures earlier in a session, so it reads the photo at once
        File earlier = new File(main.getCacheDir(), "earlier.jpg");
        try (OutputStream out = new FileOutputStream(earlier)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Await.until(GlideApp.with(main).asBitmap().load(Uri.fromFile(earlier)).submit()::isDone, 5000);
        main.circularImageView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Camera"
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo to the capture intent's EXTRA_OUTPUT Uri, as a camera app would, before
        // success is reported with an empty result intent.
        try (OutputStream out = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            solid(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Await.until(() -> main.phText.getVisibility() == View.GONE, 5000); // stays on a failed load
        // Both the image shown and the file saved for the call must hold the blue photo.
        assertTrue(isBlue(((BitmapDrawable) main.circularImageView.getDrawable()).getBitmap()));
        assertTrue(isBlue(BitmapFactory.decodeFile(new File(main.directory, "Profile/Santa.jpg").getPath())));
    }

    private static Bitmap solid(int color) {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888); // as a camera writes it
        photo.eraseColor(color);
        return photo;
    }

    /** JPEG gives nearly, not exactly, the blue written. */
    private static boolean isBlue(Bitmap b) {
        // Samples the centre pixel and allows a small drift per channel, so red 3, green 2 and
        // blue 250 passes.
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.blue(px) > 240 && Color.red(px) < 16 && Color.green(px) < 16;
    }

    @Test
    public void missingClipFileSaysVideoUnavailable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rb_audio.performClick();
        // Deleting the bundled clip from the clip folder must succeed, or the test fails before
        // scheduling.
        assertTrue(new File(main.file, "Merry Christmas1.mp4").delete());
        main.schedule_call.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Video Unavailable", shadowOf(dialog).getTitle().toString());
        // No activity is started while the clip is missing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
