/*
 * Robolectric test of the daily credit notification, from scheduling through to chat. With
 * POST_NOTIFICATIONS granted and the intro marked shown, building and pausing the home screen must
 * leave six one-shot alarms. Firing the first alarm must post one notification with the free-user
 * text, and tapping it must start splash with the clicked flag and the message. The test polls
 * that splash until it starts home, and the home screen built from that intent must start the
 * chat, which shows no rows.
 */
package com.nt.santacall.SantaChatUtils;

import static com.nt.santacall.SantaChatUtils.ChatTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.SantaHomeActivity;
import com.nt.santacall.splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** The daily credit alarm posts the notification; tapping it opens the app and goes on to chat. */
@RunWith(RobolectricTestRunner.class)
public class CreditNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmPostsTheNotificationAndItsTapGoesOnToChat() throws Exception {
        // Granted up front, so posting is allowed on API levels that require this permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        IronSourceAds.setIntroShown(app, true);
        Robolectric.buildActivity(SantaHomeActivity.class).setup().pause();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(6, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals("each day's alarm fires once", 0, alarm.interval);
        }
        // Sending the first alarm's PendingIntent delivers it at once; idling then runs what it
        // posts.
        alarms.get(0).operation.send();
        ShadowLooper.idleMainLooper();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // No purchase is seeded, so the free-user wording is expected.
        String message = app.getString(R.string.notification_message_free_user);
        assertEquals(message, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        posted.get(0).contentIntent.send();
        Intent tapped = nextStarted(splash.class);
        assertNotNull(tapped);
        assertTrue(tapped.getBooleanExtra("isNotificationClicked", false));
        assertEquals(message, tapped.getStringExtra("notification_title_message"));

        // Splash waits for the billing check, then goes home, which forwards to chat.
        splash start = Robolectric.buildActivity(splash.class, tapped).setup().get();
        Intent home = null;
        // At most 100 rounds, each running 100 ms of looper time and then sleeping 20 ms of real
        // time, so work on other threads has time to finish.
        for (int i = 0; i < 100 && home == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            home = nextStarted(SantaHomeActivity.class);
            if (home == null) Thread.sleep(20);
        }
        assertNotNull(home);
        // Home is built from splash's own intent, so whatever splash put in it reaches home.
        Robolectric.buildActivity(SantaHomeActivity.class, home).setup();
        Intent chatIntent = nextStarted(SantaChatActivity.class);
        assertNotNull(chatIntent);
        SantaChatActivity chat = Robolectric.buildActivity(SantaChatActivity.class, chatIntent).setup().get();
        // The stock notification text is not shown as a Santa message.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_chatList)).getAdapter().getItemCount());
        assertTrue(start.isFinishing());
    }
}
