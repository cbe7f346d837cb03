/*
 * Holds one player's profile and counters, read from a server JSON object, from a JSON string, or
 * through getPlayer from SharedPreferences. The three sources differ in which keys are required
 * and which fall back to defaults. save writes the fields back under the same preference keys, so
 * a profile loaded from the server can be rebuilt later by getPlayer. The chip count can be
 * lowered in memory by cutFeeChips and is stored only on the next save.
 */
package com.obretor.bigwheelcasino.model;

import android.content.SharedPreferences;

import com.obretor.bigwheelcasino.util.UserPref;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfo {
    //player information basics - General
    private final String user_id;
    private final String dpurl;
    private final String name;
    private final String username;
    private final String provider;

    private final String usertype;
    private final int curentuserlevel;
    private final long totalvippoints;
    private final long spincount;
    private final String selfreferral;

    private long totalchips;
    private long betcount;

    private final boolean hasFbLiked;
    private final boolean hasAppRated;

    /**
     * Id, username, user type, level, spin count, bet count and chips are required and throw
     * JSONException if missing; the other fields fall back to defaults.
     */
    public PlayerInfo(JSONObject p) throws JSONException {

        user_id = p.getString(UserPref._PREF_KEY_USER_ID);
        name = p.optString(UserPref._PREF_KEY_NAME, "Player_" + user_id);
        dpurl = p.optString(UserPref._PREF_KEY_DPURL);
        username = p.getString(UserPref._PREF_KEY_USERNAME);
        provider = p.optString(UserPref._PREF_LOGIN_PROVIDER, "");
        usertype = p.getString(UserPref._PREF_KEY_USERTYPE);
        curentuserlevel = p.getInt(UserPref._PREF_KEY_LEVEL);
        totalvippoints = p.optLong(UserPref._PREF_KEY_VVIP, 0);
        spincount = p.getLong(UserPref._PREF_KEY_SPINCOUNT);
        betcount = p.getLong("betcount");
        selfreferral = p.optString(UserPref._PREF_KEY_REFERID, "");

        // Redeemed flags arrive as 0/1 integers, and only the value 1 counts as true.
        hasFbLiked = p.optInt("isfacebookredemed", 0) == 1;
        hasAppRated = p.optInt("isplaystoreredemed", 0) == 1;

        long fullchips = p.getLong(UserPref._PREF_KEY_CHIPS);
        // robot players low on chips get a random stack instead
        if (fullchips < 10000 && usertype.contains("robo")) {
            // nextFloat is in [0, 1), so the stack lies between 2500 and just under 252500, e.g.
            // 0.5 gives 127500.
            totalchips = (long) (new Random().nextFloat() * 2500 * 100 + 2500);
        } else {
            totalchips = fullchips;
        }
        // Rounds chips down to a whole hundred, e.g. 12345 becomes 12300.
        totalchips -= totalchips % 100;

        // Removes the userlogs entry from the caller's own JSON object, so it is gone for any
        // later reader of that object.
        p.remove("userlogs");
    }

    /**
     * Unlike the object constructor, provider and referral id are required here, while level,
     * chips and counters default to 0, and chips are kept as given without the robot replacement
     * or rounding.
     */
    public PlayerInfo(String pjson) throws JSONException {
        JSONObject p = new JSONObject(pjson);

        user_id = p.getString(UserPref._PREF_KEY_USER_ID);
        name = p.optString(UserPref._PREF_KEY_NAME, "Player_" + user_id);
        username = p.getString(UserPref._PREF_KEY_USERNAME);
        provider = p.getString(UserPref._PREF_LOGIN_PROVIDER);

        selfreferral = p.getString(UserPref._PREF_KEY_REFERID);

        dpurl = p.optString(UserPref._PREF_KEY_DPURL, "");

        usertype = p.optString(UserPref._PREF_KEY_USERTYPE, "");
        curentuserlevel = p.optInt(UserPref._PREF_KEY_LEVEL);

        totalchips = p.optLong(UserPref._PREF_KEY_CHIPS, 0);
        totalvippoints = p.optLong(UserPref._PREF_KEY_VVIP, 0);
        spincount = p.optLong(UserPref._PREF_KEY_SPINCOUNT, 0);
        betcount = p.optLong("betcount", 0);

        hasFbLiked = p.optInt("isfacebookredemed", 0) == 1;
        hasAppRated = p.optInt("isplaystoreredemed", 0) == 1;
    }

    /**
     * Returns null when no user id is stored, so callers must check for null; otherwise every
     * field comes from the preferences with a default.
     */
    public static PlayerInfo getPlayer(SharedPreferences pref) {
        String userid = pref.getString(UserPref._PREF_KEY_USER_ID, "");

        if (userid == null || userid.isEmpty()) {
            return null;
        }
        return new PlayerInfo(userid, pref);
    }

    private PlayerInfo(String userid, SharedPreferences pref) {
        user_id = userid;
        selfreferral = pref.getString(UserPref._PREF_KEY_REFERID, "");
        name = pref.getString(UserPref._PREF_KEY_NAME, "Player_" + user_id);
        dpurl = pref.getString(UserPref._PREF_KEY_DPURL, "");
        username = pref.getString(UserPref._PREF_KEY_USERNAME, "");
        provider = pref.getString(UserPref._PREF_LOGIN_PROVIDER, "");
        usertype = pref.getString(UserPref._PREF_KEY_USERTYPE, "");
        // Level defaults to 1 here, while the string constructor defaults it to 0.
        curentuserlevel = pref.getInt(UserPref._PREF_KEY_LEVEL, 1);
        totalchips = pref.getLong(UserPref._PREF_KEY_CHIPS, 0);
        totalvippoints = pref.getLong(UserPref._PREF_KEY_VVIP, 0);
        spincount = pref.getLong(UserPref._PREF_KEY_SPINCOUNT, 0);
        betcount = pref.getLong("betcount", 0);
        hasFbLiked = pref.getBoolean(UserPref._PREF_FB_LIKED, false);
        hasAppRated = pref.getBoolean(UserPref._PREF_RATED_APP, false);
    }

    public String getName() {
        return name;
    }

    public String getDpurl() {
        return dpurl;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getProvider() {
        return provider;
    }

    public String getUsertype() {
        return usertype;
    }

    public int getCurentuserlevel() {
        return curentuserlevel;
    }

    public long getTotalchips() {
        return totalchips;
    }

    public long getTotalvippoints() {
        return totalvippoints;
    }

    public long getSpincount() {
        return spincount;
    }

    /**
     * Writes only non-empty strings and positive numbers, so a blank or zero field leaves the
     * stored value as it was; the two flags can only be set to true here.
     */
    public void save(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UserPref._PREF_KEY_USER_ID, user_id);
        if (!name.isEmpty()) editor.putString(UserPref._PREF_KEY_NAME, name);
        if (!selfreferral.isEmpty())
            editor.putString(UserPref._PREF_KEY_REFERID, selfreferral);
        if (!dpurl.isEmpty()) editor.putString(UserPref._PREF_KEY_DPURL, dpurl);
        if (!username.isEmpty()) editor.putString(UserPref._PREF_KEY_USERNAME, username);
        if (!provider.isEmpty()) editor.putString(UserPref._PREF_LOGIN_PROVIDER, provider);
        if (!usertype.isEmpty()) editor.putString(UserPref._PREF_KEY_USERTYPE, usertype);

        if (curentuserlevel > 0) editor.putInt(UserPref._PREF_KEY_LEVEL, curentuserlevel);
        if (totalchips > 0) {
            editor.putLong(UserPref._PREF_KEY_CHIPS, totalchips);
            // Also passes the new chip total to the UserPref singleton's updateChips.
            UserPref.getInstance().updateChips(totalchips);
        }
        if (totalvippoints > 0) editor.putLong(UserPref._PREF_KEY_VVIP, totalvippoints);
        if (betcount > 0) editor.putLong("betcount", betcount);
        if (spincount > 0) editor.putLong(UserPref._PREF_KEY_SPINCOUNT, spincount);

        if (hasFbLiked) editor.putBoolean(UserPref._PREF_FB_LIKED, true);
        if (hasAppRated) editor.putBoolean(UserPref._PREF_RATED_APP, true);
        editor.putLong(UserPref._PREF_KEY_LAST_DB_UPDATE, System.currentTimeMillis());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // save does not wait for the write.
        editor.apply();
    }

    @Override
    public String toString() {
        return user_id;
    }

    /**
     * Changes only the in-memory total; it reaches the preferences on a later save.
     */
    public void cutFeeChips(long feeChips) {
        totalchips -= feeChips;
    }
}
