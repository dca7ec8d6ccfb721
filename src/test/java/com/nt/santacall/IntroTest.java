/*
 * Walks the IntroScreen pager with the next button. It checks the values saved through
 * IronSourceAds getters, the last page's heading and hidden skip button, and that finishing or
 * skipping marks the intro as shown and starts SantaLoading. afterLoading builds SantaLoading,
 * moves the looper 3 s forward and returns where it went. An unpaid user ends up on DummyActivity
 * and a paid user on SantaHomeActivity.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nt.santacall.Intro.IntroScreen;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The intro tour and the loading screen after it. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // 700 ms of looper time lets the page change and the dropdown's show or hide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Shows SantaLoading from the given intent, waits its delay and returns where it went. */
    private static String afterLoading(Intent loadingIntent) {
        SantaLoading loading = Robolectric.buildActivity(SantaLoading.class, loadingIntent).setup().get();
        // Three seconds of looper time passes SantaLoading's delay, so it has finished and started
        // its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tourSavesTimerAndModeThenEndsOnPaywallRoute() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        idle();
        ViewPager pager = intro.findViewById(R.id.pagerIntro);
        View next = intro.findViewById(R.id.nextBtnIntro);

        next.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        PowerSpinnerView timer = intro.findViewById(R.id.timer_spinner_intro);
        // The spinner item at index 4 is saved as 60000 ms.
        timer.selectItemByIndex(4); // "After 1 minute"
        assertEquals(60000, IronSourceAds.getSelectedTimer(app));
        // The dropdown is opened so the next page change can be checked to close it.
        timer.show();
        idle();

        next.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(timer.isShowing()); // leaving page 2 closes its dropdown
        intro.findViewById(R.id.audioSelectionIntro).performClick();
        // Tapping the audio option saves a radio selection id of 0.
        assertEquals(0, (int) IronSourceAds.getRadioSelectionId(app));

        next.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(app.getString(R.string.intro4_h_0), ((TextView) intro.findViewById(R.id.i4Heading)).getText().toString());
        // The skip button is hidden on the last page.
        assertEquals(View.GONE, intro.findViewById(R.id.skipTextIntro).getVisibility());

        // A further next on the last page ends the tour instead of paging.
        next.performClick();
        assertTrue(IronSourceAds.getIntroShown(app));
        assertTrue(intro.isFinishing());
        Intent loading = shadowOf(intro).getNextStartedActivity();
        assertEquals(SantaLoading.class.getName(), loading.getComponent().getClassName());
        // With no purchase the loading screen routes to DummyActivity.
        assertEquals(DummyActivity.class.getName(), afterLoading(loading));
    }

    @Test
    public void skipEndsTheIntro() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        idle();
        intro.findViewById(R.id.skipTextIntro).performClick();
        assertTrue(IronSourceAds.getIntroShown(app));
        assertTrue(intro.isFinishing());
        assertEquals(SantaLoading.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingSendsPaidUserHome() {
        IronSourceAds.setPurchased(app, true); // test-only: stands for a finished purchase
        assertEquals(SantaHomeActivity.class.getName(), afterLoading(new Intent(app, SantaLoading.class)));
    }
}
