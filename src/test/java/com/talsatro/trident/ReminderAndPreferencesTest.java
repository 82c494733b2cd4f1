/*
 * Follows the reminder from the boot broadcast to the posted notification. Also checks that the
 * helper SharedPreferences wrapper reads back what it saved, keeps named files apart and flags
 * each save for backup.
 */
package com.talsatro.trident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.talsatro.trident.broadcast_recievers.NotificationEventReceiver;
import com.talsatro.trident.helper.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSetsDailyAlarmWhoseNotificationOpensTheApp() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued broadcast to the app's receivers before the alarms are read.
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(NotificationEventReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sends the alarm's PendingIntent, which reaches NotificationEventReceiver.onReceive once
        // the looper idles.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        // The intent behind a tap resolves to MainActivity, the launch activity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void preferencesReadBackAndFlagBackup() {
        SharedPreferences defaults = new SharedPreferences(app);
        // Values written to the file named "other" must not appear in the default one, as the last
        // read of name checks.
        SharedPreferences named = new SharedPreferences("other", app);
        defaults.saveBoolean("dark", true);
        defaults.saveInteger("count", 3);
        named.saveString("name", "trident");
        ShadowLooper.idleMainLooper();

        // A fresh wrapper reads the value back, so the value is stored and not just held in the
        // object.
        assertTrue(new SharedPreferences(app).getBoolean("dark", false));
        assertEquals(3, defaults.getInteger("count", 0));
        assertEquals("trident", new SharedPreferences("other", app).getString("name", null));
        assertEquals(null, defaults.getString("name", null));
        // Three saves give three backup notices, one for each save.
        assertEquals(3, shadowOf(new BackupManager(app)).getDataChangedCount());
    }
}
