/*
 * Robolectric test of the daily reminder. An alarm must be scheduled at app start and again at
 * boot; firing it outside its time window posts nothing and schedules it again ahead, while firing
 * it inside the window posts one auto-cancelling notification and leaves no alarm. Local time is
 * faked by replacing the default TimeZone with one whose offset makes the clock read the wanted
 * hour, and restoreZone puts the original zone back after each test.
 */
package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReminderTest extends AppTestBase {
    /**
     * Captured when the class loads, before any test changes the zone, so restoreZone can put it
     * back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Makes the local clock (as Calendar.getInstance() reads it) show about hour:00. */
    static void at(int hour) {
        // off is the number of minutes to add to the UTC minute of the day to reach hour:00,
        // brought into 0..1439. For example, at 10:30 UTC (630) with hour 22 (1320), off is 690,
        // which is within 720, giving a zone of +11:30. With hour 2 (120), (120 - 630) % 1440 is
        // -510, plus 1440 gives 930, which is over 720, so the zone is 930 - 1440 = -510 minutes.
        int off = ((hour * 60 - (int) (System.currentTimeMillis() / 60000 % 1440)) % 1440 + 1440) % 1440;
        TimeZone.setDefault(new SimpleTimeZone((off > 720 ? off - 1440 : off) * 60000, "T"));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notes() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void alarmAtStartAndBootPostsInsideWindowReschedulesOutside() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextScheduledAlarm removes the start alarm from the list, while
        // peekNextScheduledAlarm below leaves the boot alarm in place so it can be fired.
        ScheduledAlarm start = alarms().getNextScheduledAlarm();
        assertNotNull("alarm set at start", start);
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm boot = alarms().peekNextScheduledAlarm();
        assertNotNull("alarm set at boot", boot);

        // At 22:00, firing must post nothing and schedule a new alarm later than now. At 12:00,
        // firing must post notification 1 and leave no alarm scheduled.
        at(22);
        alarms().fireAlarm(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes().size());
        ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertTrue("rescheduled ahead", next != boot && next.triggerAtTime > System.currentTimeMillis());

        at(12);
        alarms().fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(1, notes().size());
        assertTrue(shadowOf(notes().getNotification(1)).getContentText().toString().contains("Play Big Casino Wheel"));
        assertEquals(Notification.FLAG_AUTO_CANCEL, notes().getNotification(1).flags & Notification.FLAG_AUTO_CANCEL); // a tap clears it
    }
}
