/*
 * Keeps the player's local state in one SharedPreferences file: identity and login fields, the
 * chip balance, settings toggles, ad timing, daily-bonus flags and short histories of recent
 * results. init must run once with a Context before getInstance returns anything but null, and
 * every instance method reads or writes mPreferences. The chip balance can live in two places: the
 * stored value and a pending in-memory tempChips, which addChips sets and getChips prefers.
 * Registered listeners are told of balance changes. Result histories are kept as comma-separated
 * strings, newest first, capped at seven entries per mode.
 */
package com.obretor.bigwheelcasino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.ui.ChipHolderLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UserPref
{
    public static String _PREF_KEY_USERNAME = "username";
    public static String _PREF_KEY_USER_ID = "userid";
    public static String _PREF_LOGIN_PROVIDER = "provider";
    public static String _PREF_KEY_NAME = "name";
    public static String _PREF_KEY_CHIPS = "totalchips";
    public static String _PREF_KEY_LEVEL = "curentuserlevel";
    public static String _PREF_KEY_DPURL = "dpurl";
    public static final String _PREF_TOTAL_BET_COUNT = "betcount";
    public static String _PREF_KEY_REFERID = "selfreffrerid";
    public static String _PREF_KEY_SPINCOUNT = "spincount";
    public static String _PREF_KEY_USERTYPE = "usertype";
    public static String _PREF_KEY_VVIP = "totalvippoints";
    public static String _PREF_KEY_LAST_DB_UPDATE = "last_update_millis";
    private static String _PREF_KEY_FCMID = "fcmid";
    private static String _PREF_KEY_SOUND = "sound";
    private static String _PREF_KEY_MUSIC = "music";
    private static String _PREF_KEY_UUID = "device_id";
    private static String _PREF_USER = "_user";
    public static String _PREF_LOGON = "is_login";
    private static String _PREF_LOGON_GUEST = "is_login_as_guest";
    public static String _PREF_FB_LIKED = "has_fb_liked";
    /**
     * Minimum gap in milliseconds (90 seconds) after the last full video before canShowAd turns
     * true again; nextAdTimeFormated counts down to the same point.
     */
    private static long MIN_PROMO_AD_TIME = 90000;
    public static String _PREF_RATED_APP = "has_rated_app";
    private static String _PREF_LAST_VIDEO_TIME = "last_ad_time";
    private static String _PREF_LAST_FULL_VIDEO_TIME = "last_full_ad_time";
    private static UserPref ourInstance;
    private SharedPreferences mPreferences;
    /**
     * Listeners are keyed by the simple name of the owning class, so a second registration from
     * the same class replaces the first. addChips treats keys containing "GameActivity" specially.
     */
    private final HashMap<String, IOnPrefChangeListener> listenerHashMap = new HashMap<>();
    /**
     * Pending chip balance not yet written to storage; -1 means none is pending. addChips clamps
     * totals at zero, so a real balance never collides with this sentinel.
     */
    private long tempChips = -1;

    public void setLastVideoTime(long millis)
    {
        mPreferences.edit().putLong(_PREF_LAST_VIDEO_TIME, millis).apply();
    }

    public void setLastFullVideoTime(long millis)
    {
        mPreferences.edit().putLong(_PREF_LAST_FULL_VIDEO_TIME, millis).apply();
    }

    public long getLastVideoTime()
    {
        return mPreferences.getLong(_PREF_LAST_VIDEO_TIME, 0);
    }

    public long getLastFullVideoTime()
    {
        return mPreferences.getLong(_PREF_LAST_FULL_VIDEO_TIME, 0);
    }

    /**
     * Remaining wait until canShowAd, as text. Example: the last full video was 30 s ago, so
     * millis = 90000 - 30000 = 60000, sec = 60 and min = 1, giving "1 Min, 0 Sec"; with 45000 left
     * it gives "45 Sec". Once the wait has passed, millis is negative and the result is empty.
     */
    public String nextAdTimeFormated()
    {
        long millis = MIN_PROMO_AD_TIME - (System.currentTimeMillis() - getLastFullVideoTime());

        if (millis < 0) return "";

        int sec = (int) (millis / 1000);
        int min = sec / 60;

        return sec >= 60 ? min + " Min, " + sec % 60 + " Sec" : sec + " Sec";
    }

    /**
     * The test is strictly greater, so at exactly 90000 ms elapsed this is still false while
     * nextAdTimeFormated shows "0 Sec". A stored time of 0 (no video yet) makes the gap huge, so
     * the first ad is allowed.
     */
    public boolean canShowAd()
    {
        return System.currentTimeMillis() - getLastFullVideoTime() > MIN_PROMO_AD_TIME;
    }

    /**
     * Opens the "_user" preferences file in private mode (mode 0).
     */
    private UserPref(Context context)
    {
        mPreferences = context.getSharedPreferences(_PREF_USER, 0);
        String uuid = mPreferences.getString(_PREF_KEY_UUID, "");
        // A device id that is already stored means setup ran before; returning here keeps the
        // existing id and display name untouched.
        if (uuid != null && !uuid.isEmpty())
        {
            return;
        }

        // First run only: the id and a default display name built from it are saved together in
        // one edit.
        uuid = getUUID(context);
        mPreferences.edit().putString(_PREF_KEY_UUID, uuid)
                .putString(_PREF_KEY_NAME, "Player_" + uuid)
                .apply();
    }

    public void addListener(Class<?> ownerClass, IOnPrefChangeListener prefChangeListener)
    {
        listenerHashMap.put(ownerClass.getSimpleName(), prefChangeListener);
    }

    public void removeListener(Class<?> ownerClass)
    {
        if (ownerClass == null) return;
        if (listenerHashMap.containsKey(ownerClass.getSimpleName()))
            listenerHashMap.remove(ownerClass.getSimpleName());
    }

    public static UserPref getInstance()
    {
        return ourInstance;
    }

    /**
     * Creates the singleton only once, and later calls reuse it with its first Context's
     * preferences. Each call still discards any pending tempChips, so an unsaved non-forced
     * balance is lost.
     */
    public static void init(Context context)
    {
        if (ourInstance == null)
        {
            ourInstance = new UserPref(context);
        }
        ourInstance.tempChips = -1;
    }

    private static final int APP_VERSION = 2;

    /**
     * True when the package's last update time is later than its first install time, meaning it
     * has been updated since install. Any failure reading package info yields false.
     */
    public static boolean shouldCheckUpdate(Context context)
    {
        boolean versionUpdated = false;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if ( packageInfo.lastUpdateTime > packageInfo.firstInstallTime ) versionUpdated = true;
        }
        catch (Exception ignored)
        {
        }

        return versionUpdated;
    }

    /**
     * Compares the stored version marker (1 when absent) against APP_VERSION. It stays true until
     * updateVersionAfterCreditCoin writes the current value.
     */
    public boolean isAppUpdatedLater()
    {
        return mPreferences.getInt("app_version", 1) < APP_VERSION;
    }

    public void updateVersionAfterCreditCoin()
    {
        mPreferences.edit().putInt("app_version", APP_VERSION).apply();
    }

    /**
     * Prefers the system ANDROID_ID. If reading it throws, an upper-cased random UUID is used
     * instead, which differs on every call; the constructor stores whichever is returned.
     */
    private static String getUUID(Context context)
    {
        String uid;
        try
        {
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            uid = UUID.randomUUID().toString().toUpperCase();
        }
        return uid;
    }

    public String getUUID()
    {
        return mPreferences.getString(_PREF_KEY_UUID, "");
    }

    public void savePlayerInfo(PlayerInfo info)
    {
        info.save(mPreferences);
    }

    public PlayerInfo getPlayerInfo()
    {
        return PlayerInfo.getPlayer(mPreferences);
    }

    public void saveUserId(String userId, String login_provider)
    {
        mPreferences.edit().putString(_PREF_KEY_USER_ID, userId).putString(_PREF_LOGIN_PROVIDER, login_provider).apply();
    }

    public long getBetCount()
    {
        return mPreferences.getLong(_PREF_TOTAL_BET_COUNT, 0);
    }

    /**
     * Reads the stored count, so this is true for bet counts 0 through 3 and false from the fourth
     * recorded bet on.
     */
    public boolean userShouldWin()
    {
        return getBetCount() <= 3;
    }

    public void addBetCount()
    {
        // Read-then-write increment. apply updates the in-memory preference value at once, so
        // consecutive calls each see the previous increment.
        mPreferences.edit().putLong(_PREF_TOTAL_BET_COUNT, getBetCount() + 1).apply();
    }

    public void setUserId(String user_id)
    {
        mPreferences.edit().putString(_PREF_KEY_USER_ID, user_id).apply();
    }

    public String getProvider()
    {
        return mPreferences.getString(_PREF_LOGIN_PROVIDER, "");
    }

    public void saveProvider(String provider)
    {
        mPreferences.edit().putString(_PREF_LOGIN_PROVIDER, provider).apply();
    }

    public String getUserId()
    {
        return mPreferences.getString(_PREF_KEY_USER_ID, "");
    }

    public String getUserName()
    {
        return mPreferences.getString(_PREF_KEY_USERNAME, "");
    }

    public void setDisplayName(String userName)
    {
        mPreferences.edit().putString(_PREF_KEY_NAME, userName).apply();
    }

    public String getDisplayName()
    {
        return mPreferences.getString(_PREF_KEY_NAME, "PlayerInfo");
    }

    public void setImageDP(String url)
    {
        mPreferences.edit().putString(_PREF_KEY_DPURL, url).apply();
    }

    public String getImageDP()
    {
        return mPreferences.getString(_PREF_KEY_DPURL, "");
    }

    public interface IOnPrefChangeListener
    {
        void onCoinUpdated(long coin);
    }

    /**
     * Adds chips (negative to deduct) to the current balance, including any pending tempChips, and
     * clamps the total at zero. With force the total is stored and the pending value is cleared.
     * Without force only tempChips changes, so the stored balance stays as it was until a forced
     * call. Example: with a balance of 1000, addChips(-1500, false) gives max(0, -500) = 0 and
     * tempChips = 0.
     */
    public void addChips(long chips, boolean force)
    {
        long total = getChips() + chips;
        total = Math.max(0, total);
        Log.e("addChips", chips + " " + force);

        if (force)
        {
            mPreferences.edit().putLong(_PREF_KEY_CHIPS, total).apply();
            tempChips = -1;
        }
        else
        {
            tempChips = total;
        }

        // Listeners hear the new total only when a positive pending balance exists; otherwise only
        // those keyed by a name containing "GameActivity" are told. After a forced call tempChips
        // is -1, and in the zero example above it is 0, so in both cases only GameActivity
        // listeners are notified.
        for (String key : listenerHashMap.keySet())
        {
            if (tempChips > 0 || key.contains("GameActivity"))
                listenerHashMap.get(key).onCoinUpdated(total);
        }

        // The static flag on ChipHolderLayout records whether any chips remain after this change.
        ChipHolderLayout.hasCoin = total > 0;
    }

    /**
     * Notifies every listener of the given amount without storing it or touching tempChips.
     */
    public void updateChips(long chips)
    {
        for (String key : listenerHashMap.keySet())
        {
            listenerHashMap.get(key).onCoinUpdated(chips);
        }
    }

    public void resetTempChips()
    {
        tempChips = -1;
    }

    /**
     * Returns the pending balance if one is set, else the stored balance, which defaults to 25000
     * chips for a new player. Unlike getChipsPref, the stored value is not clamped here.
     */
    public long getChips()
    {
        if (tempChips != -1)
        {
            Log.e("getChips", tempChips + " -  " + getChipsPref());

            return tempChips;
        }
        return mPreferences.getLong(_PREF_KEY_CHIPS, 25000L);
    }

    public long getChipsPref()
    {
        return Math.max(0, mPreferences.getLong(_PREF_KEY_CHIPS, 25000L));
    }

    /**
     * Writes the balance and notifies every listener, but leaves tempChips alone. getChips keeps
     * returning a pending value until resetTempChips or a forced addChips clears it.
     */
    public void saveTotalChips(long chips)
    {
        mPreferences.edit().putLong(_PREF_KEY_CHIPS, chips).apply();

        for (String key : listenerHashMap.keySet())
        {
            listenerHashMap.get(key).onCoinUpdated(chips);
        }
    }

    public String getFcmid()
    {
        return mPreferences.getString(_PREF_KEY_FCMID, "");
    }

    public void saveFcmid(String fcmid)
    {
        mPreferences.edit().putString(_PREF_KEY_FCMID, fcmid).apply();
    }

    public boolean isMusicOn()
    {
        return mPreferences.getBoolean(_PREF_KEY_MUSIC, true);
    }

    public void setMusic(boolean on)
    {
        mPreferences.edit().putBoolean(_PREF_KEY_MUSIC, on).apply();
    }

    /**
     * Defaults to true, so a player with no saved login counts as a guest.
     */
    public boolean isLogonGuest()
    {
        return mPreferences.getBoolean(_PREF_LOGON_GUEST, true);
    }

    public boolean isLogon()
    {
        return mPreferences.getBoolean(_PREF_LOGON, false);
    }

    public void saveLogin(boolean login, boolean guest)
    {
        mPreferences.edit().putBoolean(_PREF_LOGON, login).putBoolean(_PREF_LOGON_GUEST, guest).apply();
    }

    public void setFbLiked(boolean liked)
    {
        mPreferences.edit().putBoolean(_PREF_FB_LIKED, liked).apply();
    }

    public boolean isFbLiked()
    {
        return mPreferences.getBoolean(_PREF_FB_LIKED, false);
    }

    public void setRatedApp(boolean rated)
    {
        mPreferences.edit().putBoolean(_PREF_RATED_APP, rated).apply();
    }

    public boolean isRatedApp()
    {
        return mPreferences.getBoolean(_PREF_RATED_APP, false);
    }

    public boolean isSoundOn()
    {
        return mPreferences.getBoolean(_PREF_KEY_SOUND, true);
    }

    public void setSound(boolean on)
    {
        mPreferences.edit().putBoolean(_PREF_KEY_SOUND, on).apply();
    }

    public long getTotalVVIP()
    {
        return mPreferences.getLong(_PREF_KEY_VVIP, 0);
    }

    public void saveTotalVVIPLevel(long vip, int level)
    {
        mPreferences.edit().putLong(_PREF_KEY_VVIP, vip)
                .putInt(_PREF_KEY_LEVEL, level)
                .apply();
    }

    public int gettLevel()
    {
        return mPreferences.getInt(_PREF_KEY_LEVEL, 1);
    }

    public String getReferralCode()
    {
        return mPreferences.getString(_PREF_KEY_REFERID, "");
    }


    /**
     * Prepends the new result to the stored solo history and stores it back. The stored list holds
     * at most seven, so adding one gives at most eight, and removing the last (oldest) entry
     * restores the cap. List.toString joins with ", " and the brackets are stripped, so ["7", "5"]
     * is stored as "7, 5". Returns the new list, newest first.
     */
    public List<String> saveSoloResult(String result)
    {
        List<String> results = new ArrayList<>();
        results.add(result);

        results.addAll(getSoloResult());

        if (results.size() > 7)
        {
            results.remove(results.size() - 1);
        }

        String res = results.toString();

        if (res.contains("[")) res = res.replace("[", "");
        if (res.contains("]")) res = res.replace("]", "");

        System.out.println(res);

        mPreferences.edit().putString("solo_history", res).apply();

        return results;
    }

    /**
     * Splits the stored string on commas. Entries after the first keep the leading space from the
     * ", " join, which is why the hasRepeat checks trim. An empty string gives an empty list.
     * Split results come from Arrays.asList and are fixed-size, so callers cannot add to them.
     */
    public List<String> getSoloResult()
    {
        String resultS = mPreferences.getString("solo_history", "");
        List<String> results = new ArrayList<>();
        if (resultS == null)
        {
            return results;
        }

        if (resultS.contains(","))
        {
            return Arrays.asList(resultS.split(","));
        }
        else if (!resultS.isEmpty())
        {
            return Arrays.asList(resultS);
        }

        return results;
    }

    /**
     * Same scheme as saveSoloResult, under the "live_history" key.
     */
    public List<String> saveLiveResult(String result)
    {
        List<String> results = new ArrayList<>();
        results.add(result);

        results.addAll(getLiveResult());

        if (results.size() > 7)
        {
            results.remove(results.size() - 1);
        }

        String res = results.toString();

        if (res.contains("[")) res = res.replace("[", "");
        if (res.contains("]")) res = res.replace("]", "");

        System.out.println(res);

        mPreferences.edit().putString("live_history", res).apply();

        return results;
    }

    public List<String> getLiveResult()
    {
        String resultS = mPreferences.getString("live_history", "");
        List<String> results = new ArrayList<>();
        if (resultS == null)
        {
            return results;
        }

        if (resultS.contains(","))
        {
            return Arrays.asList(resultS.split(","));
        }
        else if (!resultS.isEmpty())
        {
            return Arrays.asList(resultS);
        }

        return results;
    }

    /**
     * True only when the two newest live results both equal result after trimming. With fewer than
     * two stored results it is false. Example: stored "3, 3, 5" with result "3" gives true, and
     * "3, 5, 3" gives false.
     */
    public boolean hasRepeatLive(String result)
    {
        List<String> results = getLiveResult();
        if (results.size() < 2) return false;

        for (int i = 0; i < 2; i++)
        {
            System.out.println(result + " : " + results.get(i));
            if (!result.equals(results.get(i).trim())) return false;
        }

        return true;
    }

    /**
     * Same check as hasRepeatLive, against the solo history.
     */
    public boolean hasRepeatSolo(String result)
    {
        List<String> results = getSoloResult();
        if (results.size() < 2) return false;

        for (int i = 0; i < 2; i++)
        {
            System.out.println(result + " : " + results.get(i));
            if (!result.equals(results.get(i).trim())) return false;
        }

        return true;
    }

    /**
     * Same scheme as saveSoloResult, under the "tournament_history" key.
     */
    public List<String> saveTournamentResult(String result)
    {
        List<String> results = new ArrayList<>();
        results.add(result);

        results.addAll(getTournamentResult());

        if (results.size() > 7)
        {
            results.remove(results.size() - 1);
        }

        String res = results.toString();

        if (res.contains("[")) res = res.replace("[", "");
        if (res.contains("]")) res = res.replace("]", "");

        System.out.println(res);

        mPreferences.edit().putString("tournament_history", res).apply();

        return results;
    }

    /**
     * Same parsing as getSoloResult, under the "tournament_history" key.
     */
    public List<String> getTournamentResult()
    {
        String resultS = mPreferences.getString("tournament_history", "");
        List<String> results = new ArrayList<>();
        if (resultS == null)
        {
            return results;
        }

        if (resultS.contains(","))
        {
            return Arrays.asList(resultS.split(","));
        }
        else if (!resultS.isEmpty())
        {
            return Arrays.asList(resultS);
        }

        return results;
    }

    /**
     * Same check as hasRepeatLive, against the tournament history.
     */
    public boolean hasRepeatTournament(String result)
    {
        List<String> results = getTournamentResult();
        if (results.size() < 2) return false;

        for (int i = 0; i < 2; i++)
        {
            System.out.println(result + " : " + results.get(i));
            if (!result.equals(results.get(i).trim())) return false;
        }

        return true;
    }

    public boolean shouldReloadUser()
    {
        long date = mPreferences.getLong(_PREF_KEY_LAST_DB_UPDATE, 0);
        long curDate = System.currentTimeMillis();

        // if another day
        if (date > 0 && (int) (date / (1000 * 60 * 60 * 24)) < (int) (curDate / (1000 * 60 * 60 * 24)))
        {
        }

        return true;
    }

    /**
     * Stores a day number, counted the way shouldRequestDailyStatus counts it, together with
     * whether that day's bonus was claimed.
     */
    public void setDailyBonusPref(int date, boolean isClaimed)
    {
        mPreferences.edit()
                .putInt("current_date", date)
                .putBoolean("isClaimed", isClaimed)
                .apply();
    }

    /**
     * Uses whole days since the epoch in UTC; 86400000 ms per day fits in an int. Returns true
     * when the stored day is not today, or when today's record is marked unclaimed. It is false
     * only when today's record says claimed.
     */
    public boolean shouldRequestDailyStatus()
    {
        int today = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));

        if (today != mPreferences.getInt("current_date", 0))
        {
            return true;
        }

        return !mPreferences.getBoolean("isClaimed", false);
    }
}
