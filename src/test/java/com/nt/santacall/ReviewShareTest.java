/*
 * Robolectric test of the prompts the call screen shows after calls. MainActivity is built once
 * and taken through two finished calls by finishCall, which pauses it, opens
 * call_mediator_activity as if from a call, double-taps that screen's layout and resumes the call
 * screen. The first call must record a review, show no dialog and leave splash.reviewShareCounter
 * at 0. The second call shows the share dialog, whose positive button records the share and starts
 * a chooser. The splash statics are reset first because they outlive a single activity.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLooper;

/** After finished calls the call screen asks for a review once, then to share. */
@RunWith(RobolectricTestRunner.class)
public class ReviewShareTest {

    // A call ends on the after-call screen: a double tap goes home, back to the call screen.
    private static void finishCall(ActivityController<MainActivity> callScreen) {
        callScreen.pause();
        // The isFromCallingAct extra marks the after-call screen as reached from a call.
        Intent afterCall = new Intent(callScreen.get(), call_mediator_activity.class).putExtra("isFromCallingAct", true);
        AudioCallTest.doubleTap(Robolectric.buildActivity(call_mediator_activity.class, afterCall).setup().get().mediator_main_layout);
        callScreen.resume();
        // Idling runs whatever the call screen posts on resume before the test looks for prompts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstFinishedCallAsksReviewSecondAsksToShare() {
        splash.isCallFinished = false;
        splash.reviewShareCounter = 0;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(IronSourceAds.isReviewGiven(controller.get()));

        finishCall(controller); // Play's review flow runs to its end
        assertTrue(IronSourceAds.isReviewGiven(controller.get()));
        assertEquals(0, splash.reviewShareCounter);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        finishCall(controller);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We love you!", shadowOf(share).getTitle().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(IronSourceAds.isAppShared(controller.get()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }
}
