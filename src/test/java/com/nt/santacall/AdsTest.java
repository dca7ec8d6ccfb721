/*
 * Drives two ad flows through real activities and judges them by started intents and by the logs
 * tagged IronSourceAdsTAG. setUp clears two static fields of IronSourceAds by reflection, so each
 * test builds its own singleton and interstitial. The first test checks the banner and the paywall
 * route from a locked row on an unpaid list, then checks that the purchased flag hides the banner.
 * The second test sets the review flag and checks that the call screen starts only after the
 * interstitial has closed.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Ads against the LevelPlay stand-in: banner and paywall offer on a list, the interstitial before a call. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // IronSourceAds is a process-wide singleton holding the last interstitial: start each test
        // as a fresh process would.
        for (String name : new String[]{"instance", "mLevelPlayInterstitialAd"}) {
            // getDeclaredField throws NoSuchFieldException if either field is renamed, so setUp
            // fails loudly instead of letting interstitial state carry over between tests.
            Field field = IronSourceAds.class.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because both fields are static.
            field.set(null, null);
        }
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that falls
     * due in that time, such as the banner's load callbacks.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void unpaidListShowsBannerAndGetPremiumOpensThePaywall() {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // One second lets the banner-load work posted to the main looper finish before the banner
        // container is inspected.
        idle(1);
        ViewGroup banner = list.findViewById(R.id.ll_banner_ironSource_audioVideoList);
        assertTrue(banner.getChildAt(0) instanceof LevelPlayBannerAdView);
        assertTrue(ShadowLog.getLogsForTag("IronSourceAdsTAG").stream()
                .anyMatch(log -> log.msg.contains("BannerAd Loaded")));

        // "Good Night Kids" (fourth in audio_video_data.json) is locked.
        RecyclerView rows = list.findViewById(R.id.item_list_recyclerview);
        // The click goes to the row's main layout, which is the part that opens the lock offer.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.audio_raw_item_main_layout).performClick();
        // The negative button of this offer is "Get Premium", as AudioListTest asserts on the same
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        // getNextStartedActivity pops the oldest queued start, so this must be the first activity
        // the list started.
        assertEquals(Purchase.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The purchased flag is read when a list is created, so a new list is built below and the
        // first list keeps its banner.
        IronSourceAds.setPurchased(app, true); // test-only: stands for a finished purchase
        AudioListActivity paidList = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        assertEquals(View.GONE, paidList.findViewById(R.id.ll_banner_ironSource_audioVideoList).getVisibility());
    }

    @Test
    public void withAReviewGivenScheduleShowsTheInterstitialBeforeTheCall() {
        // The review flag must be set before MainActivity is built so that its setup already sees
        // it.
        IronSourceAds.setReviewPref(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        main.findViewById(R.id.radiobutton_audio_selection).performClick();

        main.findViewById(R.id.schedule_call_button).performClick();
        // A null result shows that the click itself starts nothing; the call screen waits on the
        // interstitial.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Two seconds of looper time covers showing the ad and closing it.
        idle(2);

        assertTrue(ShadowLog.getLogsForTag("IronSourceAdsTAG").stream()
                .anyMatch(log -> log.msg.contains("interstitialAd closed")));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(call_mediator_activity.class.getName(), call.getComponent().getClassName());
        // The extra is read with -1 as the default, so a missing timerForCall extra fails this
        // assertion instead of passing quietly.
        assertEquals(3000, call.getIntExtra("timerForCall", -1));
    }
}
