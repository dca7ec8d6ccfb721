/*
 * Checks where splash sends the user: on first run to the intro, a returning unpaid user through
 * DummyActivity to the paywall and then home, and a notification tap home and then on to chat with
 * its question. The intro flag and the notification permission are set on the application before
 * splash is built.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nt.santacall.Intro.IntroScreen;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.SantaChatUtils.SantaChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Where the app goes from its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts splash as the launcher would and returns the screen it moves on to. */
    private Intent startSplash(Intent intent) {
        splash activity = Robolectric.buildActivity(splash.class, intent).setup().get();
        // Up to 20 rounds of 200 ms, four seconds of looper time, for splash to start the next
        // screen; peeking leaves the intent in place to be returned.
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Splash must finish after handing off.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheIntro() {
        assertEquals(IntroScreen.class.getName(), startSplash(null).getComponent().getClassName());
    }

    @Test
    public void returningUnpaidUserSeesPaywallThenHome() {
        IronSourceAds.setIntroShown(app, true);
        Intent next = startSplash(null);
        assertEquals(DummyActivity.class.getName(), next.getComponent().getClassName());

        // Setting up DummyActivity starts the paywall at once.
        ActivityController<DummyActivity> dummy = Robolectric.buildActivity(DummyActivity.class, next).setup();
        assertEquals(Purchase.class.getName(), shadowOf(dummy.get()).getNextStartedActivity().getComponent().getClassName());
        // The user closes the paywall: the pass-through screen resumes and goes home.
        dummy.pause().resume();
        // When it resumes after the paywall, it starts home and finishes itself.
        assertEquals(SantaHomeActivity.class.getName(), shadowOf(dummy.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dummy.get().isFinishing());
    }

    @Test
    public void notificationTapGoesHomeThenToChat() {
        IronSourceAds.setIntroShown(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The extras are the flag and the question text that a notification tap brings.
        Intent tap = new Intent(app, splash.class)
                .putExtra("isNotificationClicked", true)
                .putExtra("notification_title_message", "What does Santa eat?");
        Intent home = startSplash(tap);
        assertEquals(SantaHomeActivity.class.getName(), home.getComponent().getClassName());

        SantaHomeActivity homeActivity = Robolectric.buildActivity(SantaHomeActivity.class, home).setup().get();
        // Home forwards the question to chat under its own extra keys as soon as it is set up.
        Intent chat = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(SantaChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra(SantaHomeActivity.EXTRA_notificationClickHomeToChat, false));
        assertEquals("What does Santa eat?", chat.getStringExtra(SantaHomeActivity.EXTRA_notificationQuestionsHomeToChat));
    }
}
