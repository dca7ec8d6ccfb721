/*
 * Turns each daily credit alarm into one notification. onReceive logs the alarm's day extra and
 * stops if posting is not permitted. It then picks the wording by purchase state, makes sure the
 * channel exists, and posts the notification with a tap action that opens splash.
 */
package com.nt.santacall.SantaChatUtils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.splash;

/**
 * Fired by the daily credit alarms that SantaHomeActivity.setCreditNotification schedules. Posts
 * the credit reminder (free or purchased wording); tapping it starts splash with
 * isNotificationClicked and the message as notification_title_message, which splash forwards
 * through home to the chat.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiverTAG";
    public static final String CHANNEL_ID = "daily_credit_channel";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The day extra is only logged here. An intent without it logs 0.
        int day = intent.getIntExtra("day", 0);
        Log.d(TAG, "onReceive:<---Alarm day--->" + day);

        // Without the permission on Android 13 and above the notification would be dropped.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onReceive:<---Notification Permission not Available--->");
            return;
        }

        // Purchase state is read when the alarm fires, not when it was scheduled, so a user who
        // buys in between gets the purchased wording.
        String message = IronSourceAds.isPurchased(context)
                ? context.getString(R.string.notification_message_purchased_user)
                : context.getString(R.string.notification_message_free_user);

        // Channels exist only from Android 8.0. The channel is created on every alarm because
        // calling this again with the same id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        Intent splashIntent = new Intent(context, splash.class);
        // An activity started from a receiver's context needs NEW_TASK. CLEAR_TASK drops the
        // screens already in the app's task, so the app starts again from splash.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra("isNotificationClicked", true);
        splashIntent.putExtra("notification_title_message", message);
        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its extras
        // are replaced, so a tap carries the latest message. Android 12 and above require a
        // mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, splashIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle lets a long message expand past one line, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.santa_thumb_home)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The fixed id makes each day's reminder replace the previous one instead of stacking
        // beside it.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
