/*
 * Keeps app-wide state that runs before and alongside every activity: at startup it initialises
 * user preferences, status bar height and notifications, then registers itself for activity
 * lifecycle callbacks. It counts activities that have started but not yet stopped, and that count
 * alone sets the static isUserForeground flag, which decides whether SoundManager music is started
 * or paused. Each activity start while the count is positive starts music, and each stop that
 * takes the count to zero or below pauses it. Termination unregisters the callbacks and destroys
 * the music.
 */
package com.obretor.bigwheelcasino;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.obretor.bigwheelcasino.util.NotificationUtils;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

public class RouletteApp extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks {
    
    /**
     * Public static switches; SoloGameActivity checks _SHOW_AD before every ad call.
     */
    public static boolean _ENABLE_IN_APP = true,_SHOW_AD = true;
    public static boolean isUserForeground;
    /**
     * Started minus stopped activities across the whole app.
     */
    private int activityReferences = 0;
    /**
     * Copied from the most recently stopped activity; only the first assignment in
     * onActivityStarted reads it.
     */
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onCreate() {
        super.onCreate();
        UserPref.init(getApplicationContext());
        ViewUtils.getStatusBarHeight(getApplicationContext());
        // From here on, every activity start and stop in the process updates activityReferences.
        registerActivityLifecycleCallbacks(this);
        NotificationUtils.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated process environments.
        SoundManager.getInstance().destroyMusic();
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // empty
    }

    @Override
    public void onActivityStarted(Activity activity) {
        isUserForeground = (++activityReferences) == 1 && !isActivityChangingConfigurations;
        isUserForeground = activityReferences <= 0 ? false : true;
        // The second assignment replaces the first, so music is started on every activity start
        // while the count is positive, not only on the first.
        if (isUserForeground) {
            SoundManager.getInstance().startMusic(getApplicationContext());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // empty
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // empty
    }

    @Override
    public void onActivityStopped(Activity activity) {
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        isUserForeground = (--activityReferences) == 0 && !isActivityChangingConfigurations;
        // Only the count decides the result. When switching screens, the new activity starts
        // before the old one stops, so the count goes 1 to 2 to 1 and music keeps playing;
        // stopping the last visible activity takes it from 1 to 0 and pauses music.
        isUserForeground = activityReferences <= 0 ? false : true;
        if (isUserForeground == false) {
            SoundManager.getInstance().pauseMusic();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // empty
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // empty
    }

}
