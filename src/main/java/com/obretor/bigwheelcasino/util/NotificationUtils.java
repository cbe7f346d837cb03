/*
 * Posts one reminder notification and schedules the alarm that leads to it. init, called on the
 * eager singleton, picks a random quarter-hour slot in a daytime window and sets a wakeup alarm
 * that sends a broadcast to LocalReceiver. deliverNotification builds the notification and shows
 * it under id 1, replacing any earlier one. Opening it brings up SplashActivity, and dismissing it
 * sends another LocalReceiver broadcast that carries a setalarm extra.
 */
package com.obretor.bigwheelcasino.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obretor.bigwheelcasino.LocalReceiver;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.SplashActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NotificationUtils {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static NotificationUtils _instance = new NotificationUtils();

    public static void init(Context context) {
        _instance.scheduleNotification(context);
    }

    public static NotificationUtils getInstance() {
        return _instance;
    }

    private NotificationUtils() {
    }

    public void deliverNotification(Context context, String text) {
        try {
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 1 is cancelled here and reused in notify below, so this method keeps one reminder
            // on screen at a time.
            mNotifyMgr.cancel(1);

            NotificationCompat.Builder notificationBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 on, a notification needs a channel, so this one is created on
                // first use and reused after that.
                String channelId = "default_notification";
                NotificationChannel channelDefault = mNotifyMgr.getNotificationChannel(channelId);
                if (channelDefault == null) {
                    NotificationChannel channel =
                            new NotificationChannel(channelId, "Reminder Notification", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotifyMgr.createNotificationChannel(channel);
                }
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            notificationBuilder.setContentTitle(context.getString(R.string.app_name));
            notificationBuilder.setContentText(text);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            notificationBuilder.setStyle(style);

            notificationBuilder.setWhen(System.currentTimeMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(Color.BLACK);
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            Intent i = new Intent(context, SplashActivity.class);
            // Together these flags bring an existing SplashActivity to the front and close the
            // activities above it, instead of starting a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pi);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH).setVibrate(new long[0]);
            }

            Intent intentDelete = new Intent(context, LocalReceiver.class);
            intentDelete.putExtra("setalarm", true);
            // The setalarm extra tells this dismissal broadcast apart from the alarm broadcast in
            // scheduleNotification, which has no extras.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = notificationBuilder.build();
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            // Auto cancel removes the notification once it is tapped, and only-alert-once stops a
            // repost from sounding again while it is still shown.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.deleteIntent = deletePendingIntent;


            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
            } else {
                notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
            }

            // deliver notification
            mNotifyMgr.notify(1, notification);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that nothing was shown.
            e.printStackTrace();
        }
    }

    // 10:00 - 21:00
    public int getStartTime() {
        // Minutes after midnight: 10 * 60 = 600, which is 10:00.
        return 10 * 60;
    }

    public int getEndTime() {
        // 21 * 60 = 1260 minutes, which is 21:00; the scheduler never picks this minute itself.
        return 21 * 60;
    }

    // schedules a notification at a random time in the specified time margins above
    public synchronized void scheduleNotification(Context context) {
        // The window is 660 minutes, or 660 / 15 = 44 slots. nextInt(44) gives 0 to 43, so the
        // minute falls between 600 (10:00) and 1245 (20:45). For example, 7 gives 600 + 105 = 705,
        // which is 11:45.
        try {
            // at what minute should the notification be delivered
            final int minuteOfDay = getStartTime() + new Random().nextInt((getEndTime() - getStartTime()) / 15) * 15;

            final Date now = new Date();
            final Calendar cNow = Calendar.getInstance();
            cNow.setTime(now);
            // Starts from now so that the date is today, then sets only the hour, minute and
            // second; milliseconds keep the current value.
            final Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
            c.set(Calendar.MINUTE, minuteOfDay % 60);
            c.set(Calendar.SECOND, 0);
            // If the slot has already passed today, say it is 14:00 and the slot is 11:45, the
            // alarm moves to 11:45 tomorrow.
            if (c.before(cNow)) {
                // tomorrow
                c.add(Calendar.DATE, 1);
            }
            final long scheduledTimeInMilliseconds = c.getTimeInMillis();
            Intent alarmIntent = new Intent(context, LocalReceiver.class);
            // Cancelling through this matching PendingIntent first drops any earlier alarm, so
            // repeated calls move the alarm instead of adding another one.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // remove any previously set alarms
            alarmManager.cancel(alarmPendingIntent);

            // set alarm
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat, set fires at the exact time; from KitKat on it may be batched, so
                // setExact is used to keep the chosen slot.
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTimeInMilliseconds, alarmPendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledTimeInMilliseconds, alarmPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
