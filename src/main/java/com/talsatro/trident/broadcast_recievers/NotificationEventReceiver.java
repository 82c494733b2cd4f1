/*
 * Keeps a once-a-day reminder going. setupAlarm, called whenever MainActivity is created, points a
 * repeating wall-clock alarm at this receiver. Each firing runs onReceive, which makes sure the
 * channel exists on Android O and later and posts a notification that opens the app's launch
 * activity. The alarm and the notification each keep one fixed identity, so a new one replaces the
 * old one rather than adding another.
 */
package com.talsatro.trident.broadcast_recievers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talsatro.trident.R;

/**
 * Fires once a day through a repeating alarm and posts the daily reminder, whose tap opens the app.
 */
public class NotificationEventReceiver extends BroadcastReceiver {
    /**
     * Used both to create the channel and to build the notification; on Android O and later the
     * two must match for the notification to show.
     */
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id, so each day's notification replaces one still on screen.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Schedules the reminder a day from now, then every day. The same PendingIntent is used each
     * time, so setting the alarm again replaces the earlier one.
     */
    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationEventReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at the wall-clock time; since API 19 repeating alarms are
        // inexact, so delivery may drift from exactly a day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second one, so repeating this on
            // every firing still leaves one channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
