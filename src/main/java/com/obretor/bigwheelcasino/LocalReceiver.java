/*
 * Receives boot broadcasts and notification alarms. On boot, or when the intent carries a
 * "setalarm" extra, it schedules the next notification through NotificationUtils. Otherwise it
 * reschedules if the current time falls outside the configured start–end window, and inside the
 * window it delivers a notification with a random message from a fixed list.
 */
package com.obretor.bigwheelcasino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obretor.bigwheelcasino.util.NotificationUtils;

import java.util.Calendar;
import java.util.Random;

public class LocalReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils notificationUtils=NotificationUtils.getInstance();
        // Covers both the standard boot action and the QUICKBOOT_POWERON variant.
        if(intent.getAction()!=null&&(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                ||intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON"))){
            notificationUtils.scheduleNotification(context);
            return;
        }
        if(intent.getExtras()!=null&&intent.hasExtra("setalarm")){
            notificationUtils.scheduleNotification(context);
        }else if(shouldRescheduleTime(notificationUtils.getStartTime(),notificationUtils.getEndTime())){
            notificationUtils.scheduleNotification(context);
        }else {
            notificationUtils.deliverNotification(context,getRandomStatus(context));
        }
    }

    private static final String[] messages={
            "Want to Win a Mega Jackpot? Play Big Casino Wheel now.",
            "Claim your Free Daily Bonus Chips. Play Big Casino Wheel now.",
            "Try Your Luck Now. Play Big Casino Wheel now.",
            "There's no Time for Sleep. Play Big Casino Wheel now",
            "Play Big and Win Big. Play Big Casino Wheel now."
    };

    // Start and end are minutes of the day; true when the current time lies outside that window
    private boolean shouldRescheduleTime(int start, int end){
        // When end is not after start, for example a window that wraps past midnight, the method
        // returns false and the notification is always delivered. Otherwise, with start 540
        // (09:00) and end 1260 (21:00), a time of 22:30 gives 1350, which is above 1260, so the
        // alarm is rescheduled. Both bounds count as inside the window.
        int diff=end-start;
        if(diff<=0)return false;
        Calendar calendar=Calendar.getInstance();
        long minutes=calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
        return start>minutes||end<minutes;
    }

    private String getRandomStatus(Context context){
        // Picks uniformly among the five messages; the context argument is not used.
        return messages[new Random().nextInt(messages.length)];
    }
}
