/*
 * Tests the daily reminder alarm using helpers from ReminderTest: at sets the clock, and alarms
 * and notes give the shadow alarm and notification managers. Firing the alarm before ten only sets
 * a new alarm later that day. Firing it at 15:00 shows notification 1 and leaves no alarm until
 * that notification is dismissed, and its delete intent then sets the next one.
 */
package com.obretor.bigwheelcasino;

import static com.obretor.bigwheelcasino.ReminderTest.alarms;
import static com.obretor.bigwheelcasino.ReminderTest.at;
import static com.obretor.bigwheelcasino.ReminderTest.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalReceiverTest {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default time zone is global to the JVM, so it is put back after each test.
        TimeZone.setDefault(ZONE);
    }

    /** The alarm set next: a quarter-hour slot in 10:00-20:45 within the coming day. */
    private static ScheduledAlarm next() {
        // Runs the receiver work posted to the main looper before reading the alarms.
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(next.triggerAtTime);
        // Converts the trigger time to minutes of the day: 600 is 10:00 and 1245 is 20:45, on
        // quarter-hour steps.
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        long ahead = next.triggerAtTime - System.currentTimeMillis();
        assertTrue(minute >= 600 && minute <= 1245 && minute % 15 == 0 && ahead > 0 && ahead < 86400000L);
        return next;
    }

    @Test
    public void beforeTenReschedulesLaterToday() {
        at(8);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // From 8:00 the latest slot, 20:45, is 12 h 45 min ahead, so anything under 13 h means the
        // same day.
        assertTrue(next().triggerAtTime - System.currentTimeMillis() < 13 * 3600000L);
        assertEquals(0, notes().size());
    }

    @Test
    public void dismissingTheReminderOnlyReschedules() throws Exception {
        at(15);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // While the reminder is showing, no further alarm is set.
        assertEquals(0, alarms().getScheduledAlarms().size());
        Notification shown = notes().getNotification(1);
        // Sending the delete intent acts as the user dismissing the notification.
        shown.deleteIntent.send();
        next();
        // The same notification object is still posted, so dismissing set a new alarm without
        // showing another reminder.
        assertSame(shown, notes().getNotification(1));
    }
}
