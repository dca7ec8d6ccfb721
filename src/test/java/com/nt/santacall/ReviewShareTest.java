package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** J10: after finished calls the call screen asks for a review once, then to share. */
@RunWith(RobolectricTestRunner.class)
public class ReviewShareTest {

    private static long reviewRequests() {
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(log -> log.msg.contains("requestInAppReview")).count();
    }

    @Test
    public void firstFinishedCallAsksReviewSecondAsksToShare() {
        splash.isCallFinished = true;
        splash.reviewShareCounter = 1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, reviewRequests()); // Play's review flow (no Play Store here, so it ends unrated)
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        splash.isCallFinished = true;
        splash.reviewShareCounter += 1;
        controller.pause().resume();
        assertEquals(1, reviewRequests());
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We love you!", shadowOf(share).getTitle().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(IronSourceAds.isAppShared(controller.get()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }
}
