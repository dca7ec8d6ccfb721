/*
 * Drives Make me Santa from the home screen's picker, through a hand-written uCrop result and real
 * face detection on drawn photos (native graphics mode), to MakeMeSantaActivity's upload to
 * StubServer and its share and save. paidHome makes a user paid by giving the Play account the
 * lifetime product and running splash so the app finds it; tearDown clears that purchase and stops
 * StubServer. Detection, uploads and image loads finish on other threads, so waitFor polls for up
 * to about 15 s while idling the main looper. nextStarted drains the application's queue of
 * started activities until it finds a match.
 */
package com.nt.santacall.MakeMeSantaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.PlayAccount;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.Purchase;
import com.nt.santacall.R;
import com.nt.santacall.SantaHomeActivity;
import com.nt.santacall.splash;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Make me Santa: photo -> square crop -> one face -> gender -> Santa image from the photo API. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // face detection reads real pixels
public class MakeMeSantaTest {

    private static final int SKIN = 0xFFE0AC69;
    private static final int BACKGROUND = 0xFF78AADC;

    @Before
    public void setUp() {
        // Allowed, as in the other home tests, so home's notification request ends at once and
        // leaves no Dexter request open for later tests in this sandbox.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // The owned purchases sit in a static list in BillingClient, so they are cleared after
        // each test to keep paid state from leaking.
        PlayAccount.clear();
        StubServer.stop();
    }

    @Test
    public void paidUserTurnsGalleryPhotoIntoSanta() throws Exception {
        StubServer.start();
        // One oval face well inside the photo, so detection finds exactly one face and opens the
        // gender dialog.
        Dialog gender = pickCropAndDetect(paidHome(), photo(new RectF(120, 80, 280, 300)));
        gender.findViewById(R.id.tv_saveGenderDialogBtn).performClick();
        // Saving with no gender chosen only shows a toast; the dialog stays open.
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        gender.findViewById(R.id.ivMale_genderDialog).performClick();
        gender.findViewById(R.id.tv_saveGenderDialogBtn).performClick();
        assertFalse(gender.isShowing());

        // nextStarted skips any other activities started before this one, such as home screens.
        Intent result = nextStarted(MakeMeSantaActivity.class.getName());
        assertEquals("Male", result.getStringExtra("userGender"));
        MakeMeSantaActivity santa = Robolectric.buildActivity(MakeMeSantaActivity.class, result).setup().get();
        // mLoader is a static on the activity; it is hidden once the photo API's result has
        // arrived.
        waitFor(() -> !MakeMeSantaActivity.mLoader.isShowing());
        ImageView generated = santa.findViewById(R.id.iv_userImage);
        // The red check looks for the hat that comes from the API's result image.
        assertTrue("the photo API's hat is shown", hasHatRed(((BitmapDrawable) generated.getDrawable()).getBitmap()));
        assertEquals(View.VISIBLE, santa.findViewById(R.id.iv_userOriginalImage).getVisibility());
        assertEquals(View.GONE, santa.findViewById(R.id.img_crown_large).getVisibility());

        santa.findViewById(R.id.tv_share).performClick();
        // 300 ms of looper time lets the share's delayed step begin; the button is hidden while it
        // works and waited on until it comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> santa.findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
        nextStarted(Intent.ACTION_CHOOSER);
        santa.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> santa.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
        // the gallery's copy, read back from the Uri the save went to (handed on to the media scanner)
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one handed to the media scanner, and its data is the Uri the
        // image was saved to.
        Uri saved = broadcasts.get(broadcasts.size() - 1).getData();
        try (InputStream in = santa.getContentResolver().openInputStream(saved)) {
            assertTrue(hasHatRed(BitmapFactory.decodeStream(in)));
        }
        // It lies in DCIM itself, and no descriptor of this process is left open on it.
        File file;
        // The DATA column gives the saved file's path. The canonical form resolves links, so it
        // can be compared with the targets of /proc/self/fd.
        try (Cursor row = santa.getContentResolver().query(saved, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0)).getCanonicalFile();
        }
        assertEquals(Environment.DIRECTORY_DCIM, file.getParentFile().getName());
        // On Linux, each entry in /proc/self/fd links to a file this process has open; none of
        // them may be the saved image.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the save closed its stream", file.getPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void paidUserWithoutTheCroppedFileOnlyLogs() throws Exception {
        // paidHome is called only for its paid state; the intent below carries a gender but no
        // cropped file.
        paidHome();
        MakeMeSantaActivity santa = Robolectric.buildActivity(MakeMeSantaActivity.class,
                new Intent(context(), MakeMeSantaActivity.class).putExtra("userGender", "Male")).setup().get();
        // A missing cropped file leaves the activity open instead of finishing it.
        assertFalse(santa.isFinishing());
    }

    @Test
    public void photoWithoutFaceIsRefused() throws Exception {
        // A photo with no ovals gives the detector nothing to find.
        pickCropAndDetect(home(), photo());
        assertEquals("No face detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoWithTwoFacesIsRefused() throws Exception {
        // Two separate ovals side by side count as two faces.
        pickCropAndDetect(home(), photo(new RectF(20, 100, 180, 300), new RectF(220, 100, 380, 300)));
        assertEquals("Please select photo with single face", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceIsCroppedWith50pxMarginClampedToThePhoto() throws Exception {
        // Face about (20,100)-(180,300) in a 400x400 crop: x 0..230 (the left margin stops at the
        // edge), y 50..350.
        Dialog gender = pickCropAndDetect(home(), photo(new RectF(20, 100, 180, 300)));
        gender.findViewById(R.id.ivFemale_genderDialog).performClick();
        gender.findViewById(R.id.tv_saveGenderDialogBtn).performClick();

        Intent started = nextStarted(MakeMeSantaActivity.class.getName());
        assertEquals("Female", started.getStringExtra("userGender"));
        Bitmap face = BitmapFactory.decodeFile(started.getStringExtra("croppedImageFile"));
        // The 8 px tolerance allows for the detector's face bounds not matching the drawn oval
        // exactly.
        assertEquals(230, face.getWidth(), 8);
        assertEquals(300, face.getHeight(), 8);
    }

    @Test
    public void unpaidUserSeesBlurredImageAndCrownOpensPaywall() throws Exception {
        // paidHome is not called here, so the user is unpaid.
        MakeMeSantaActivity santa = Robolectric.buildActivity(MakeMeSantaActivity.class,
                faceIntent(png(photo(new RectF(50, 50, 350, 350))))).setup().get();
        assertEquals(View.VISIBLE, santa.findViewById(R.id.img_crown_large).getVisibility());
        // An unpaid user cannot save the image.
        assertFalse(santa.findViewById(R.id.tv_save).isEnabled());
        santa.findViewById(R.id.iv_userImage).performClick();
        nextStarted(Purchase.class.getName());
    }

    @Test
    public void photoApiRefusingTheUploadShowsErrorDialog() throws Exception {
        paidHome();
        StubServer.start();
        // The file holds plain text, not an image, so the photo API refuses the upload.
        File notAnImage = new File(context().getCacheDir(), "not_an_image");
        Files.write(notAnImage.toPath(), "no picture here".getBytes(StandardCharsets.UTF_8));
        MakeMeSantaActivity santa = Robolectric.buildActivity(MakeMeSantaActivity.class, faceIntent(notAnImage)).setup().get();

        // The error dialog arrives from the upload thread, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!", shadowOf(error).getTitle().toString());
        assertFalse(santa.findViewById(R.id.tv_save).isEnabled());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the error finishes the activity once the looper runs.
        assertTrue(santa.isFinishing());
    }

    // Make Me Santa -> Gallery -> the picked photo -> uCrop's square crop -> face detection.
    // Returns the gender dialog when one opened, null otherwise.
    private Dialog pickCropAndDetect(SantaHomeActivity home, Bitmap photo) throws Exception {
        ShadowActivity shadowHome = shadowOf(home);
        home.findViewById(R.id.cv_makeMeSanta).performClick();
        // Item 1 is "Gallery", which starts the photo picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        ShadowActivity.IntentForResult picker = shadowHome.getNextStartedActivityForResult();
        File picked = png(photo);
        // receiveResult delivers onActivityResult to home for the picker request, with the picked
        // PNG as the result Uri.
        shadowHome.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Home answers the picked photo by starting uCrop for a result.
        ShadowActivity.IntentForResult crop = shadowHome.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Both aspect extras must be 1, which asks uCrop for a square crop.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The photo is square already, so the crop is the photo itself, written as uCrop does.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop never runs here, so the test writes the crop file at the output path the app asked
        // for.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The latest dialog and toast are kept as references so that any new one can be told apart
        // by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        Toast toastBefore = ShadowToast.getLatestToast();
        shadowHome.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // Detection ends with a refusal toast or with the gender dialog, whichever comes first.
        waitFor(() -> ShadowToast.getLatestToast() != toastBefore || ShadowDialog.getLatestDialog() != before);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when only a toast appeared, as in the refusal tests.
        return latest != before ? latest : null;
    }

    private static SantaHomeActivity home() {
        return Robolectric.buildActivity(SantaHomeActivity.class).setup().get();
    }

    // Test-only: the Play account owns the lifetime product, which the app finds when it starts.
    private static SantaHomeActivity paidHome() throws Exception {
        // The purchase JSON has purchaseState 0 and acknowledged true, the state in which the app
        // treats the lifetime product as owned.
        PlayAccount.own("{\"productId\":\"" + IronSourceAds.SKU + "\",\"purchaseToken\":\"token-j14\","
                + "\"purchaseState\":0,\"acknowledged\":true}");
        // With the intro already marked as shown, splash goes on to the home screen rather than to
        // the intro.
        IronSourceAds.setIntroShown(context(), true);
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        // One second of looper time lets splash finish its delay and its purchase lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = nextStarted(SantaHomeActivity.class.getName());
        // This confirms splash recorded the purchase before home is built from its intent.
        assertTrue(IronSourceAds.isPurchased(start));
        return Robolectric.buildActivity(SantaHomeActivity.class, home).setup().get();
    }

    private static Intent faceIntent(File face) {
        return new Intent(context(), MakeMeSantaActivity.class)
                .putExtra("croppedImageFile", face.getAbsolutePath())
                .putExtra("userGender", "Female");
    }

    // A 400x400 photo: skin-coloured ovals on a plain blue background.
    private static Bitmap photo(RectF... faces) {
        // A 400x400 square, so the 1:1 crop can be the photo itself.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint skin = new Paint();
        skin.setColor(SKIN);
        for (RectF face : faces) {
            canvas.drawOval(face, skin);
        }
        return bitmap;
    }

    private static File png(Bitmap bitmap) throws IOException {
        // A new temporary file in the cache directory; it is not deleted afterwards.
        File file = File.createTempFile("photo", ".png", context().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean hasHatRed(Bitmap bitmap) {
        // Holds one int per pixel, width times height in total.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            // A single strongly red pixel with little green and blue is enough to count as the
            // hat.
            if (Color.red(pixel) > 150 && Color.green(pixel) < 60 && Color.blue(pixel) < 80) {
                return true;
            }
        }
        return false;
    }

    // The next started activity of that class name or action; others started before it are skipped.
    private static Intent nextStarted(String classNameOrAction) {
        Intent intent;
        // Each pass pops an intent, so any intent skipped before the match is gone for later
        // calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A chooser intent has no component, so its class name is null and only its action can
            // match.
            String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (classNameOrAction.equals(className) || classNameOrAction.equals(intent.getAction())) {
                return intent;
            }
        }
        // Reaching this point means the queue emptied without a match.
        throw new AssertionError("not started: " + classNameOrAction);
    }

    // Detection, uploads and image loads finish on other threads and post to the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 750 sleeps of 20 ms, which is about 15 s of wall time.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The check is repeated after the loop, so running out of time fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
